package codec.frame;

// record Mixed (tag 0xda7a565e)
//   1 int64 timestamp
//   2 int32 count
//   3 record Header header
//   4 string name

/**
 * Sends a text message in reply: random id, replied message id, peer, text.
 */
public class MixedRecord extends Parsable {

    public static final Int32Value DESCRIPTOR = new Int32Value(0xda7a565e);

    public MixedRecord() {
        super("lirs");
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

    public void setName(String value) {
        assign(3, value);
    }
}
