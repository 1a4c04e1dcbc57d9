package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * double on the wire: the 8 bytes of its IEEE 754 form, big-endian.
 */
public final class DoubleValue implements SizedBuffer {

    private double value;

    public DoubleValue() {}

    public DoubleValue(double value) {
        this.value = value;
    }

    /** Reads 8 bytes at the buffer's position. */
    public DoubleValue(ByteBuffer buffer) {
        this.value = buffer.getDouble();
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public int length() {
        return 8;
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(8).putDouble(value);
        ((Buffer) buffer).flip();
        return buffer;
    }
}
