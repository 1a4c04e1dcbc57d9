/*
 * Holds one long and converts it to and from its 8-byte form; the reading constructor moves the
 * source buffer forward by 8 bytes.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * int64 on the wire: 8 bytes, big-endian.
 */
public final class Int64Value implements SizedBuffer {

    private long value;

    public Int64Value() {}

    public Int64Value(long value) {
        this.value = value;
    }

    /** Reads 8 bytes at the buffer's position. */
    public Int64Value(ByteBuffer buffer) {
        this.value = buffer.getLong();
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public int length() {
        return 8;
    }

    @Override
    public ByteBuffer toBuffer() {
        // Flipping sets position 0 and limit 8, so putting this buffer into another copies all 8
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(8).putLong(value);
        ((Buffer) buffer).flip();
        return buffer;
    }
}
