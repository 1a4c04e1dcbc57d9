package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Base of the encoded records; on its own it encodes only the 4-byte descriptor.
 */
public abstract class BaseRecord implements SizedBuffer, ValueParser {

    public BaseRecord() {} // default constructor

    /**
     * decode dispatches to the subclass override before subclass field initializers run.
     */
    public BaseRecord(ByteBuffer buffer) { decode(buffer); }

    protected abstract Int32Value descriptor();

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(descriptor().toBuffer());
        ((Buffer) buffer).flip();
        return buffer;
    }

    @Override
    public int length() {
        // Only the 4-byte descriptor; subclasses add their own fields.
        return 4;
    }

    @Override
    public Object parseFrom(ByteBuffer buffer) {
        return decode(buffer);
    }

    public BaseRecord decode(ByteBuffer buffer) {
        // Reads nothing, so subclass decoding starts at the caller's position.
        return this;
    }
}
