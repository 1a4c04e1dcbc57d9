/*
 * Encodes a single Stamp record after the descriptor and decodes it back. value starts as null, so
 * setValue or a decode must come before length or toBuffer, since both call into it.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record Raw (tag 734190473)
//   1 record Stamp value

public class RawRecord extends ParsableRecord<Messages.Payload> {

    public static final Int32Value DESCRIPTOR = new Int32Value(734190473);  // 0x2bc2db89

    private Messages.Stamp value = null;

    @Override
    public Object parseFrom(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Payload> parser() {
        // Converts raw bytes into a Messages.Payload, a type separate from the Stamp held here.
        return bytes -> Messages.Payload.parse(ByteBuffer.wrap(bytes));
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    public BaseRecord decode(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    public int length() {
        return super.length()
                + value.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer head = super.toBuffer();
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(head);
        buffer.put(value.toBuffer());
        ((Buffer) buffer).flip();
        return buffer;
    }

    public void setValue(@Nonnull Messages.Stamp value) {
        this.value = value;
    }

    public Messages.Stamp getValue() { return value; }

    public RawRecord decodeFields(ByteBuffer buffer) {
        super.decode(buffer);
        // Reads the stamp from the buffer's current position, which must already be past the
        // descriptor because the base decode consumes nothing.
        this.value = Messages.Stamp.decode(buffer);
        return this;
    }
}
