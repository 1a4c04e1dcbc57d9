package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * bool on the wire: one byte, 1 for true and 0 for false; any non-zero byte reads as true.
 */
public final class BoolValue implements SizedBuffer {

    private boolean value;

    public BoolValue() {}

    public BoolValue(boolean value) {
        this.value = value;
    }

    /** Reads 1 byte at the buffer's position. */
    public BoolValue(ByteBuffer buffer) {
        this.value = buffer.get() != 0;
    }

    public boolean getValue() {
        return value;
    }

    public void assign(boolean value) {
        this.value = value;
    }

    @Override
    public int length() {
        return 1;
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(1).put((byte) (value ? 1 : 0));
        ((Buffer) buffer).flip();
        return buffer;
    }
}
