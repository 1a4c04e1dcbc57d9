/*
 * Keeps its three fields as its own members instead of in a FieldValues: a header record, an int32
 * count and an int64 total, written after the base class's bytes in that order. Both parseFrom and
 * decode fill them through decodeFields, and a reply is parsed as a Messages.Envelope.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record DeleteRecord (tag 865483769)
//   1 record Header header
//   2 int32 count
//   3 int64 total

public class DeleteRecord extends ParsableRecord<Messages.Envelope> {

    public static final Int32Value DESCRIPTOR = new Int32Value(865483769);  // 0x33963bf9

    private Messages.Header header = null;
    private Int32Value count = new Int32Value();
    private Int64Value total = new Int64Value();

    @Override
    public Object parseFrom(ByteBuffer buffer) {
        // Returns this record after filling it, as decode does.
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
        // header starts null and must be set or decoded before this.
        return super.length()
                + header.length()
                + count.length()
                + total.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer head = super.toBuffer();
        // The size is super.length() plus the header's length plus 4 for count and 8 for total, so
        // a 10-byte header adds 22 bytes to the base.
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(head);
        buffer.put(header.toBuffer());
        // count (int32) before total (int64), the same order decodeFields reads.
        buffer.put(count.toBuffer());
        buffer.put(total.toBuffer());
        ((Buffer) buffer).flip();
        return buffer;
    }

    public void setHeader(@Nonnull Messages.Header header) {
        this.header = header;
    }

    public void setCount(int value) {
        this.count.setValue(value);
    }

    /**
     * Replaces the stored total; no earlier value is kept.
     */
    public void addTotal(long value) {
        this.total.setValue(value);
    }

    public Messages.Header getHeader() { return header; }
    public int getCount() { return count.getValue(); }
    public long getTotal() { return total.getValue(); }

    public DeleteRecord decodeFields(ByteBuffer buffer) {
        super.decode(buffer);
        // The buffer must be positioned past the descriptor, since BaseRecord.decode reads
        // nothing.
        header = Messages.Header.decode(buffer);
        // New wrappers replace the old count and total, so the values read here win over any set
        // before.
        count = new Int32Value(buffer);
        total = new Int64Value(buffer);
        return this;
    }
}
