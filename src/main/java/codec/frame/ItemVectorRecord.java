package codec.frame;

import java.nio.ByteBuffer;
import java.util.List;

import javax.annotation.Nonnull;

// record ItemVector (tag 0xe803f7f7)
//   1 record Stamp headerPart
//   2 vector<record Item> items

/**
 * Joins a group call: the call and the members.
 */
public class ItemVectorRecord extends FieldRecord<Messages.Payload> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0xe803f7f7);

    public ItemVectorRecord() {
        super("rv");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Payload> parser() {
        return value -> Messages.Payload.parse(ByteBuffer.wrap(value));
    }

    public void setHeaderPart(Messages.Stamp value) {
        assign(0, value);
    }

    public void setItems(List<? extends Messages.Item> value) {
        assign(1, value);
    }
}
