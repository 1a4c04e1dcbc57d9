/*
 * Encodes three 32-bit integers after the descriptor and decodes them in the same order. Only
 * first and third have setters, so second can change only through decodeFields, and the class has
 * no getters.
 */
package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record ThreeInt (tag -321970698)
//    1 int32 first
//    2 int32 second
//    3 int32 third

public class ThreeIntRecord extends ParsableRecord<Messages.Ticket> {

    public static final Int32Value DESCRIPTOR = new Int32Value(-321970698);

    private Int32Value first = new Int32Value();
    private Int32Value second = new Int32Value();
    private Int32Value third = new Int32Value();

    @Override
    public Object parseFrom(ByteBuffer buffer) {
        return decodeFields(buffer);
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Ticket> parser() {
        // Yields a Messages.Ticket from raw bytes.
        return value -> Messages.Ticket.parse(ByteBuffer.wrap(value));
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
                + second.length()
                + third.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer head = super.toBuffer();
        // Sized by length(): the 4 descriptor bytes plus the lengths of the three integers.
        ByteBuffer body = ByteBuffer.allocate(length());
        body.put(head);
        body.put(this.first.toBuffer());
        body.put(this.second.toBuffer());
        body.put(this.third.toBuffer());
        ((Buffer) body).flip();
        return body;
    }

    public void setFirst(int value) {
        first.setValue(value);
    }

    public void setThird(int value) {
        third.setValue(value);
    }

    public ThreeIntRecord decodeFields(ByteBuffer buffer) {
        // The descriptor is not read here, so the buffer must start at first; the three values
        // then follow in write order.
        super.decode(buffer);
        first = new Int32Value(buffer);
        second = new Int32Value(buffer);
        third = new Int32Value(buffer);
        return this;
    }
}
