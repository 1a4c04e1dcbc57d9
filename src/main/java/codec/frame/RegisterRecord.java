package codec.frame;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record Register (tag 0x0dc6ca1b)
//   1 string phone
//   2 string code
//   3 string hash
//   4 string firstName
//   5 string lastName

/**
 * Signs up: the verify fields plus first and last name.
 */
public class RegisterRecord extends FieldRecord<Messages.AuthFrame> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x0dc6ca1b);

    public RegisterRecord() {
        super("sssss");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.AuthFrame> parser() {
        return value -> Messages.AuthFrame.parse(ByteBuffer.wrap(value));
    }

    public void setPhone(String value) {
        assign(0, value);
    }

    public void setCode(String value) {
        assign(1, value);
    }

    public void setHash(String value) {
        assign(2, value);
    }

    public void setFirstName(String value) {
        assign(3, value);
    }

    public void setLastName(String value) {
        assign(4, value);
    }
}
