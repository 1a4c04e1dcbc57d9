/*
 * Encodes a 64-bit count followed by a name string after the descriptor, and decodes them in that
 * order. Both fields start as wrapper objects rather than null. The setters write into those
 * wrappers, while decoding swaps in new wrappers read from the buffer.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record NamedCounter (tag 1937260541)
//   1 int64 counts
//   2 string name

public class NamedCounterRecord extends ParsableRecord<Messages.Envelope> {

    public static final Int32Value DESCRIPTOR = new Int32Value(1937260541);  // 0x73783ffd

    private Int64Value counts = new Int64Value();
    private StringBytes name = new StringBytes();

    @Override
    public Object parseFrom(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Envelope> parser() {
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
                + counts.length()
                + name.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer head = super.toBuffer();
        // Sized by length(), which counts the 4 descriptor bytes plus both fields.
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(head);
        buffer.put(this.counts.toBuffer());
        buffer.put(this.name.toBuffer());
        ((Buffer) buffer).flip();
        return buffer;
    }

    /**
     * Sets the count rather than adding to it; getCount returns it.
     */
    public void addCount(long value) {
        this.counts.setValue(value);
    }

    public void setName(String value) {
        this.name.setText(value);
    }

    public long getCount() { return counts.getValue(); }
    public String getName() { return name.getText(); }

    public NamedCounterRecord decodeFields(ByteBuffer buffer) {
        // The buffer must already be past the descriptor because the base decode reads nothing;
        // counts is read before name.
        super.decode(buffer);
        counts = new Int64Value(buffer);
        name = new StringBytes(buffer);
        return this;
    }
}
