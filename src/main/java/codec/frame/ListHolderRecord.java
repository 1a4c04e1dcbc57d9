/*
 * Encodes a vector of items followed by an attribute record after the descriptor, and decodes them
 * in that order. The items vector is one long-lived object whose element decoder is
 * Messages.Item::parse, and both setItems and decodeFields refill it. attribute starts as null, so
 * setAttribute or a decode must happen before length or toBuffer.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import javax.annotation.Nonnull;

// record ListHolder (tag 1585675430)
//   1 vector<record Item> items
//   2 record Attribute attribute

public class ListHolderRecord extends ParsableRecord<Messages.Payload> {

    public static final Int32Value DESCRIPTOR = new Int32Value(1585675430);  // 0x5e837ca6

    private VectorBuffer<Messages.Item> items = new VectorBuffer<>(Messages.Item::parse);
    private Messages.Attribute attribute = null;

    @Override
    public Object parseFrom(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Payload> parser() {
        // Parses raw bytes as a Messages.Payload.
        return bytes -> Messages.Payload.parse(ByteBuffer.wrap(bytes));
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    public BaseRecord decode(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    public int length() {
        return super.length()
                + items.length()
                + attribute.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer head = super.toBuffer();
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(head);
        buffer.put(items.toBuffer());
        buffer.put(attribute.toBuffer());
        ((Buffer) buffer).flip();
        return buffer;
    }

    /**
     * Accepts a list of any Item subtype and passes it straight to the vector's setItems.
     */
    public void setItems(@Nonnull List<? extends Messages.Item> items) {
        this.items.setItems(items);
    }

    public void setAttribute(@Nonnull Messages.Attribute attribute) {
        this.attribute = attribute;
    }

    public List<Messages.Item> getItems() { return items.getItems(); }
    public Messages.Attribute getAttribute() { return attribute; }

    public ListHolderRecord decodeFields(ByteBuffer buffer) {
        super.decode(buffer);
        // A new vector is built from the buffer only if none exists; otherwise the current vector
        // reads in place.
        if (items == null) {
            items = new VectorBuffer<>(Messages.Item::parse, buffer);
        } else {
            items.decodeFrom(buffer);
        }
        // The attribute is read after the items, matching the write order in toBuffer.
        attribute = Messages.Attribute.decode(buffer);
        return this;
    }
}
