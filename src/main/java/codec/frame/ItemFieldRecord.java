package codec.frame;

// record ItemField (tag 0xeda489fb)
//   1 int64 long
//   2 int32 int
//   3 record Item itemPart

/**
 * Adds a user to a chat: chat id, count of recent messages forwarded to them, the user.
 */
public class ItemFieldRecord extends Parsable {

    public static final Int32Value DESCRIPTOR = new Int32Value(0xeda489fb);

    public ItemFieldRecord() {
        super("lir");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    public void addLong(long value) {
        assign(0, value);
    }

    public void addInt(int value) {
        assign(1, value);
    }

    public void setItemPart(Messages.Item value) {
        assign(2, value);
    }
}
