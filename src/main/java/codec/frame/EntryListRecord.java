/*
 * Encodes a vector of items followed by a name string after the descriptor. The items vector is
 * kept as one object built with Messages.Item::parse as its element decoder, so setItems and
 * decodeFields both fill it in place, while name is replaced whole on decode.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import javax.annotation.Nonnull;

// record EntryList (tag -1940974993)
//   1 vector<record Item> items
//   2 string name

public class EntryListRecord extends ParsableRecord<Messages.Envelope> {

    public static final Int32Value DESCRIPTOR = new Int32Value(-1940974993);  // 0x8c4f126f

    private VectorBuffer<Messages.Item> items = new VectorBuffer<>(Messages.Item::parse);
    private StringBytes name = new StringBytes();

    @Override
    public Object parseFrom(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Envelope> parser() {
        // Yields a Messages.Envelope from raw bytes, not an EntryListRecord.
        return value -> Messages.Envelope.parse(ByteBuffer.wrap(value));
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
                + name.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer head = super.toBuffer();
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(head);
        // Items are written before the name, the same order decodeFields reads them in.
        buffer.put(items.toBuffer());
        buffer.put(name.toBuffer());
        ((Buffer) buffer).flip();
        return buffer;
    }

    public void setItems(@Nonnull List<Messages.Item> value) {
        items.setItems(value);
    }

    public void setName(String value) {
        name.setText(value);
    }

    public List<Messages.Item> getItems() { return items.getItems(); }
    public String getName() { return name.getText(); }

    public EntryListRecord decodeFields(ByteBuffer buffer) {
        // The descriptor is not consumed here, so the buffer must already start at the items.
        super.decode(buffer);
        // The null branch builds a fresh vector that reads from the buffer; otherwise the existing
        // vector decodes in place.
        if (items == null) {
            items = new VectorBuffer<>(Messages.Item::parse, buffer);
        } else {
            items.decodeFrom(buffer);
        }
        name = new StringBytes(buffer);
        return this;
    }
}
