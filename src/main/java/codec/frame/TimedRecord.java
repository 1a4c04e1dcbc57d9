package codec.frame;

// record Timed (tag 0xe996ab2e)
//   1 int64 timestamp
//   2 int32 count
//   3 record Header header
//   4 record Media body

/**
 * Sends a media message in reply: random id, replied message id, peer, media.
 */
public class TimedRecord extends Parsable {

    public static final Int32Value DESCRIPTOR = new Int32Value(0xe996ab2e);

    public TimedRecord() {
        super("lirr");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    public void setTimestamp(long value) {
        assign(0, value);
    }

    public void setCount(int value) {
        assign(1, value);
    }

    public void setHeader(Messages.Header value) {
        assign(2, value);
    }

    public void setBody(Messages.Media value) {
        assign(3, value);
    }
}
