package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A request record whose fields are kept by kind in one FieldValues: the descriptor, then the
 * fields in spec order, as every record is laid out (see Messages).
 */
public abstract class FieldRecord<T> extends ParsableRecord<T> {

    private final FieldValues fields;

    protected FieldRecord(String spec) {
        this.fields = new FieldValues(spec);
    }

    protected final <V> V value(int index) {
        return fields.get(index);
    }

    protected final void assign(int index, Object value) {
        fields.set(index, value);
    }

    /** The decoded value of the field at index (spec order), for readers of a received record. */
    public final <V> V field(int index) {
        return value(index);
    }

    @Override
    public int length() {
        return super.length() + fields.length();
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(descriptor().toBuffer());
        fields.writeTo(buffer);
        ((Buffer) buffer).flip();
        return buffer;
    }

    /** Reads the fields at the buffer's position; the descriptor must already be consumed. */
    @Override
    public BaseRecord decode(ByteBuffer buffer) {
        fields.readFrom(buffer);
        return this;
    }

    /** A Boolean reply is a bare bool. */
    protected static Converter<byte[], Boolean> boolReply() {
        return value -> new BoolValue(ByteBuffer.wrap(value)).getValue();
    }
}
