package codec.frame;

import javax.annotation.Nonnull;

// record Bool (tag 0x92985e1c)
//   1 record Header header
//   2 record Section section

/**
 * Pins (MetaSection) or unpins (IndexSection) a peer.
 */
public class BoolRecord extends FieldRecord<Boolean> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x92985e1c);

    public BoolRecord() {
        super("rr");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Boolean> parser() {
        return boolReply();
    }

    public void setHeader(Messages.Header value) {
        assign(0, value);
    }

    public void setSection(Messages.Section value) {
        assign(1, value);
    }
}
