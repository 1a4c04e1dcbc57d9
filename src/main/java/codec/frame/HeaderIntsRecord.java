/*
 * Encodes a header record followed by three 32-bit integers after the descriptor, and decodes them
 * in the same order. header starts as null and is set only by setHeader or decodeFields, so one of
 * them must run before length or toBuffer. The setters write the three integers into their
 * existing wrappers, but a decode replaces the wrappers.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record HeaderInts (tag 2460081967)
//   1 record Header header
//   2 int32 first
//   3 int32 second
//   4 int32 third

public class HeaderIntsRecord extends ParsableRecord<Messages.Report> {

    /**
     * The tag 2460081967 does not fit in an int, so its signed value is used: 2460081967 −
     * 4294967296 = −1834885329.
     */
    public static final Int32Value DESCRIPTOR = new Int32Value(-1834885329);  // 0x92a1df2f

    private Messages.Header header = null;
    private Int32Value first = new Int32Value();
    private Int32Value second = new Int32Value();
    private Int32Value third = new Int32Value();

    @Override
    public Object parseFrom(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Report> parser() {
        // Converts raw bytes into a Messages.Report.
        return value -> Messages.Report.parse(ByteBuffer.wrap(value));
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
        // Each part reports its own length, so the sum matches exactly what toBuffer copies in.
        return super.length()
                + header.length()
                + first.length()
                + second.length()
                + third.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer head = super.toBuffer();
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(head);
        buffer.put(this.header.toBuffer());
        buffer.put(this.first.toBuffer());
        buffer.put(this.second.toBuffer());
        buffer.put(this.third.toBuffer());
        ((Buffer) buffer).flip();
        return buffer;
    }

    public void setHeader(@Nonnull Messages.Header value) {
        this.header = value;
    }

    public void setFirst(int value) {
        first.setValue(value);
    }

    public void setSecond(int value) {
        second.setValue(value);
    }

    public void setThird(int value) {
        third.setValue(value);
    }

    public Messages.Header getHeader() { return header; }
    public int getFirst() { return first.getValue(); }
    public int getSecond() { return second.getValue(); }
    public int getThird() { return third.getValue(); }

    public HeaderIntsRecord decodeFields(ByteBuffer buffer) {
        super.decode(buffer);
        // The header is decoded first because toBuffer writes it first; the integers follow in the
        // order first, second, third.
        header = Messages.Header.decode(buffer);
        first = new Int32Value(buffer);
        second = new Int32Value(buffer);
        third = new Int32Value(buffer);
        return this;
    }
}
