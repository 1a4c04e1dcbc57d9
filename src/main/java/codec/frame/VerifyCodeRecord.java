package codec.frame;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record VerifyCode (tag 0x908f17ac)
//   1 string phone
//   2 string hash
//   3 string code

/**
 * Signs in with the phone, the code hash from SentCode and the code.
 */
public class VerifyCodeRecord extends FieldRecord<Messages.AuthFrame> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x908f17ac);

    public VerifyCodeRecord() {
        super("sss");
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

    public void setHash(String value) {
        assign(1, value);
    }

    public void setCode(String value) {
        assign(2, value);
    }
}
