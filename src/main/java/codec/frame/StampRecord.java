package codec.frame;

// record Stamp (tag 0xb4bde489)
//   1 int64 stamp
//   2 record Header header
//   3 record Media body

/**
 * Sends a media message: random id, peer, media.
 */
public class StampRecord extends Parsable {

    public static final Int32Value DESCRIPTOR = new Int32Value(0xb4bde489);

    public StampRecord() {
        super("lrr");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    public void addStamp(long value) {
        assign(0, value);
    }

    public void setHeader(Messages.Header value) {
        assign(1, value);
    }

    public void setBody(Messages.Media value) {
        assign(2, value);
    }
}
