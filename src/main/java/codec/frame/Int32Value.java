package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * int32 on the wire: 4 bytes, big-endian (see Messages for the wire format).
 */
public final class Int32Value implements SizedBuffer {

    private int value;

    public Int32Value() {}

    public Int32Value(int value) {
        this.value = value;
    }

    /** Reads 4 bytes at the buffer's position. */
    public Int32Value(ByteBuffer buffer) {
        this.value = buffer.getInt();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public int length() {
        return 4;
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(4).putInt(value);
        ((Buffer) buffer).flip();
        return buffer;
    }
}
