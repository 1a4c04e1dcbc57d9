package codec.frame;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record CodeRequest (tag 0x471923dd)
//   1 int32 type
//   2 string language
//   3 string phone

/**
 * Asks for a login code: code type, language and phone.
 */
public class CodeRequestRecord extends FieldRecord<Messages.SentCode> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x471923dd);

    public CodeRequestRecord() {
        super("iss");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.SentCode> parser() {
        return value -> Messages.SentCode.parse(ByteBuffer.wrap(value));
    }

    public void setType(int value) {
        assign(0, value);
    }

    public void setLanguage(String value) {
        assign(1, value);
    }

    public void setPhone(String value) {
        assign(2, value);
    }
}
