/*
 * Encodes a single 64-bit count after the 4-byte descriptor and decodes it back, so length is 4
 * plus the count's own length.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record Count (tag 1280058007)
//   1 int64 counts

public class CountRecord extends ParsableRecord<Messages.Handle> {

    public static final Int32Value DESCRIPTOR = new Int32Value(1280058007);  // 0x4c4c2297

    private Int64Value counts = new Int64Value();

    @Override
    public Object parseFrom(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Handle> parser() {
        // Parses raw bytes as a Messages.Handle, which is a separate type from this record.
        return value -> Messages.Handle.parse(ByteBuffer.wrap(value));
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
                + counts.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer head = super.toBuffer();
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(head);
        buffer.put(this.counts.toBuffer());
        ((Buffer) buffer).flip();
        return buffer;
    }

    /**
     * Replaces the stored count rather than adding to it.
     */
    public void addCount(long value) {
        this.counts.setValue(value);
    }

    public CountRecord decodeFields(ByteBuffer buffer) {
        // The descriptor is not read here, so the buffer must already be past it.
        super.decode(buffer);
        counts = new Int64Value(buffer);
        return this;
    }
}
