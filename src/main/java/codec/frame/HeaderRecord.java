package codec.frame;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record Header (tag 0x9d35d624)
//   1 record Header header
//   2 int32 code
//   3 int32 size
//   4 bool flag

/**
 * Reads a peer's history: peer, code, size, flag.
 */
public class HeaderRecord extends FieldRecord<Messages.MessageList> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x9d35d624);

    public HeaderRecord() {
        super("riib");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.MessageList> parser() {
        return value -> Messages.MessageList.parse(ByteBuffer.wrap(value));
    }

    public void setHeader(Messages.Header value) {
        assign(0, value);
    }

    public void addCode(int value) {
        assign(1, value);
    }

    public void addSize(int value) {
        assign(2, value);
    }

    public void setFlag(boolean value) {
        assign(3, value);
    }
}
