package codec.frame;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record TextPair (tag 0x0ecfe6ff)
//   1 string first
//   2 string second

/**
 * Sets the own first and last name; the reply is the updated user.
 */
public class TextPair extends FieldRecord<Messages.UserBase> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x0ecfe6ff);

    public TextPair() {
        super("ss");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.UserBase> parser() {
        return value -> Messages.UserBase.parse(ByteBuffer.wrap(value));
    }

    public void setFirst(String value) {
        assign(0, value);
    }

    public void setSecond(String value) {
        assign(1, value);
    }
}
