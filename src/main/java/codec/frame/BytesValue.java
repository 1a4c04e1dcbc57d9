package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * bytes on the wire: int32 count, then the bytes. StringBytes uses the same layout for UTF-8.
 */
public final class BytesValue implements SizedBuffer {

    private byte[] bytes = new byte[0];

    public BytesValue() {}

    public BytesValue(byte[] bytes) {
        setBytes(bytes);
    }

    /** Reads the count and then that many bytes at the buffer's position. */
    public BytesValue(ByteBuffer buffer) {
        this.bytes = new byte[new Int32Value(buffer).getValue()];
        buffer.get(bytes);
    }

    public byte[] getBytes() {
        return bytes;
    }

    /** null is sent as no bytes. */
    public void setBytes(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    @Override
    public int length() {
        return 4 + bytes.length;
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(new Int32Value(bytes.length).toBuffer());
        buffer.put(bytes);
        ((Buffer) buffer).flip();
        return buffer;
    }
}
