/*
 * Encodes one boolean flag after the descriptor and decodes it back, so the encoded size is 4
 * bytes plus the flag's own length.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record Flag (tag -1550808369)
//   1 bool flag

public class FlagRecord extends ParsableRecord<Messages.Status> {

    public static final Int32Value DESCRIPTOR = new Int32Value(-1550808369); // 0xa3908acf

    private BoolValue flag = new BoolValue();

    @Override
    public Object parseFrom(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Status> parser() {
        // Produces a Messages.Status from raw bytes.
        return value -> Messages.Status.parse(ByteBuffer.wrap(value));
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
        // The second plus is a unary plus applied to flag.length(), so the sum is still 4 plus the
        // flag's length.
        return super.length() +
                + flag.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer head = super.toBuffer();
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(head);
        buffer.put(flag.toBuffer());
        ((Buffer) buffer).flip();
        return buffer;
    }

    public void setFlag(boolean value) {
        this.flag.assign(value);
    }

    public boolean getFlag() { return flag.getValue(); }

    public FlagRecord decodeFields(ByteBuffer buffer) {
        super.decode(buffer);
        // Decoding replaces the BoolValue wrapper with one read from the buffer's current
        // position, which must already be past the descriptor.
        this.flag = new BoolValue(buffer);
        return this;
    }
}
