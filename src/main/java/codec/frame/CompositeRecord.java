package codec.frame;

// record Composite (tag 0x49d5be5e)
//   1 int64 timestamp
//   2 record Header header
//   3 string name

/**
 * Sends a text message: random id, peer, text.
 */
public class CompositeRecord extends Parsable {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x49d5be5e);

    public CompositeRecord() {
        super("lrs");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    public void setTimestamp(long value) {
        assign(0, value);
    }

    public void setHeader(Messages.Header value) {
        assign(1, value);
    }

    public void setName(String value) {
        assign(2, value);
    }
}
