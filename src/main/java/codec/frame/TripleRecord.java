/*
 * Encodes a 64-bit count, then a Count record, then a Flag record after the descriptor, and
 * decodes them in that order. counts starts as a wrapper, but first and second start as null, so
 * both setters or a decode must run before length or toBuffer.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record Triple (tag 1462435718)
//   1 int64 counts
//   2 record Count first
//   3 record Flag second

public class TripleRecord extends ParsableRecord<Messages.Envelope> {

    public static final Int32Value DESCRIPTOR = new Int32Value(1462435718);  // 0x572aff86

    private Int64Value counts = new Int64Value();
    private Messages.Count first = null;
    private Messages.Flag second = null;

    @Override
    public Object parseFrom(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Envelope> parser() {
        // Converts raw bytes into a Messages.Envelope.
        return buffer -> Messages.Envelope.parse(ByteBuffer.wrap(buffer));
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
        // The size sums the 4 descriptor bytes and each part's own length, which is exactly what
        // toBuffer copies in.
        return super.length()
                + counts.length()
                + first.length()
                + second.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer head = super.toBuffer();
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(head);
        buffer.put(this.counts.toBuffer());
        buffer.put(this.first.toBuffer());
        buffer.put(this.second.toBuffer());
        ((Buffer) buffer).flip();
        return buffer;
    }

    /**
     * Sets the single count, replacing any earlier value.
     */
    public void addCount(long value) {
        this.counts.setValue(value);
    }

    public void setFirst(@Nonnull Messages.Count value) {
        this.first = value;
    }

    public void setSecond(@Nonnull Messages.Flag value) {
        this.second = value;
    }

    public long getCount() { return counts.getValue(); }
    public Messages.Count getFirst() { return first; }
    public Messages.Flag getSecond() { return second; }

    public TripleRecord decodeFields(ByteBuffer buffer) {
        // No bytes are consumed for the descriptor, so the buffer must start at counts; Count and
        // Flag are then parsed in write order.
        super.decode(buffer);
        counts = new Int64Value(buffer);
        first = Messages.Count.parse(buffer);
        second = Messages.Flag.parse(buffer);
        return this;
    }
}
