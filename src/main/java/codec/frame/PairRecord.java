/*
 * Encodes a Count record followed by a Flag record after the descriptor, and decodes them in the
 * same order. Both parts start as null, so setFirst and setSecond, or a decode, must come before
 * length or toBuffer.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record Pair (tag 4009064864)
//   1 record Count first
//   2 record Flag second

public class PairRecord extends ParsableRecord<Messages.ProfilePhoto> {

    /**
     * The unsigned tag 4009064864 is above the int range, so its signed form is stored: 4009064864
     * − 4294967296 = −285902432.
     */
    public static final Int32Value DESCRIPTOR = new Int32Value(-285902432);  // 0xeef579a0

    private Messages.Count first = null;
    private Messages.Flag second = null;

    @Override
    public Object parseFrom(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.ProfilePhoto> parser() {
        // Reads a Messages.ProfilePhoto through its read method rather than parse.
        return buffer -> Messages.ProfilePhoto.read(ByteBuffer.wrap(buffer));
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
                + first.length()
                + second.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        // The head holds only the descriptor bytes and is already flipped for copying.
        ByteBuffer head = super.toBuffer();
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(head);
        buffer.put(this.first.toBuffer());
        buffer.put(this.second.toBuffer());
        ((Buffer) buffer).flip();
        return buffer;
    }

    public void setFirst(@Nonnull Messages.Count value) {
        this.first = value;
    }

    public void setSecond(@Nonnull Messages.Flag value) {
        this.second = value;
    }

    public Messages.Count getFirst() { return first; }
    public Messages.Flag getSecond() { return second; }

    public PairRecord decodeFields(ByteBuffer buffer) {
        super.decode(buffer);
        // Count is read first and Flag second, the order toBuffer writes them in.
        first = Messages.Count.parse(buffer);
        second = Messages.Flag.parse(buffer);
        return this;
    }
}
