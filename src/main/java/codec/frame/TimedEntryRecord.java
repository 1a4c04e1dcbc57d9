/*
 * Encodes a 64-bit timestamp followed by an Item record after the descriptor, and decodes them in
 * that order. entry starts as null, so setEntry or a decode must come before length or toBuffer.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record TimedEntry (tag 1177798394)
//    1 int64 timestamps
//    2 record Item entry

public class TimedEntryRecord extends ParsableRecord<Messages.Envelope> {

    public static final Int32Value DESCRIPTOR = new Int32Value(1177798394);  // 0x4633c6fa

    private Int64Value timestamps = new Int64Value();
    private Messages.Item entry = null;

    @Override
    public Object parseFrom(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Envelope> parser() {
        // Converts raw bytes into a Messages.Envelope.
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
                + timestamps.length()
                + entry.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer head = super.toBuffer();
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(head);
        buffer.put(timestamps.toBuffer());
        buffer.put(entry.toBuffer());
        ((Buffer) buffer).flip();
        return buffer;
    }

    /**
     * Overwrites the single stored timestamp rather than appending one; getTimestamp reads it
     * back.
     */
    public void addTimestamp(long value) {
        this.timestamps.setValue(value);
    }

    public void setEntry(@Nonnull Messages.Item value) {
        this.entry = value;
    }

    public long getTimestamp() { return timestamps.getValue(); }
    public Messages.Item getEntry() { return entry; }

    public TimedEntryRecord decodeFields(ByteBuffer buffer) {
        super.decode(buffer);
        // The buffer must already be past the descriptor; the timestamp comes first, matching
        // toBuffer.
        timestamps = new Int64Value(buffer);
        // The entry is parsed with Messages.Item.parse, the same decoder the vector-based records
        // use for their items.
        entry = Messages.Item.parse(buffer);
        return this;
    }
}
