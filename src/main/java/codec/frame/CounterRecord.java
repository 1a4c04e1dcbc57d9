/*
 * Encodes a 64-bit total followed by a 32-bit count after the descriptor, and decodes them back in
 * that same order. The setters write into the existing wrappers, while a decode replaces both
 * wrappers with ones read from the buffer.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record Counter (tag 2266837006)
//   1 int64 total
//   2 int32 count

public class CounterRecord extends ParsableRecord<Messages.Config> {

    /**
     * The tag 2266837006 is too large for an int, so its signed form is stored: 2266837006 −
     * 4294967296 = −2028130290.
     */
    public static final Int32Value DESCRIPTOR = new Int32Value(-2028130290);  // 0x871d300e

    private Int64Value total = new Int64Value();
    private Int32Value count = new Int32Value();

    @Override
    public Object parseFrom(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Config> parser() {
        return value -> Messages.Config.parse(ByteBuffer.wrap(value));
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
                + total.length()
                + count.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer head = super.toBuffer();
        // The buffer is allocated at length(), so it holds exactly the descriptor, the total and
        // the count.
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(head);
        buffer.put(total.toBuffer());
        buffer.put(count.toBuffer());
        ((Buffer) buffer).flip();
        return buffer;
    }

    public int getCount() {
        return count.getValue();
    }

    public long getTotal() { return total.getValue(); }

    /**
     * Overwrites the total; setTotal makes the same call under another name.
     */
    public void addTotal(long value) {
        this.total.setValue(value);
    }

    public void setTotal(long value) { addTotal(value); }

    public void setCount(int value) {
        this.count.setValue(value);
    }

    public CounterRecord decodeFields(ByteBuffer buffer) {
        // Order matters: total is read before count, matching the order toBuffer writes them in.
        super.decode(buffer);
        this.total = new Int64Value(buffer);
        this.count = new Int32Value(buffer);
        return this;
    }
}
