package codec.frame;

import javax.annotation.Nonnull;

// record Item (tag 0x735a6e3b)
//   1 record Stamp headerPart
//   2 record Item itemPart
//   3 record Chunk3 metaPart

/**
 * Sends call signaling data to one call member: the call, the member, the data.
 */
public class ItemRecord extends FieldRecord<Boolean> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x735a6e3b);

    public ItemRecord() {
        super("rrr");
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

    public void setHeaderPart(Messages.Stamp value) {
        assign(0, value);
    }

    public void setItemPart(Messages.Item value) {
        assign(1, value);
    }

    public void setMetaPart(Messages.Chunk3 value) {
        assign(2, value);
    }
}
