package codec.frame;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * string on the wire: int32 byte count, then the UTF-8 bytes (no terminator).
 */
public final class StringBytes implements SizedBuffer {

    private BytesValue utf8 = new BytesValue();

    public StringBytes() {}

    public StringBytes(String text) {
        setText(text);
    }

    /** Reads the count and the bytes at the buffer's position. */
    public StringBytes(ByteBuffer buffer) {
        this.utf8 = new BytesValue(buffer);
    }

    public String getText() {
        return new String(utf8.getBytes(), StandardCharsets.UTF_8);
    }

    /** null is sent as the empty string. */
    public void setText(String text) {
        utf8 = new BytesValue(text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public int length() {
        return utf8.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        return utf8.toBuffer();
    }
}
