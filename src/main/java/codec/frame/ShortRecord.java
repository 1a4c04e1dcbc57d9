/*
 * Builds a one-string request under a fixed tag and decodes the reply bytes into a Messages.Frame.
 */
package codec.frame;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record Short (tag 0x103959e9)
//   1 string text

/**
 * Searches contacts by text.
 */
public class ShortRecord extends FieldRecord<Messages.Frame> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x103959e9);

    public ShortRecord() {
        // Spec "s" declares one string field, which setText fills at index 0.
        super("s");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Frame> parser() {
        return value -> Messages.Frame.parse(ByteBuffer.wrap(value));
    }

    public void setText(String value) {
        assign(0, value);
    }
}
