package codec.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * vector on the wire: int32 element count, then the elements one after another. The parser reads
 * one element at the buffer's position; for records it reads the element's own descriptor.
 */
public final class VectorBuffer<T extends SizedBuffer> implements SizedBuffer {

    private final Converter<ByteBuffer, T> parser;
    private List<T> items = new ArrayList<>();

    public VectorBuffer(Converter<ByteBuffer, T> parser) {
        this.parser = parser;
    }

    public VectorBuffer(Converter<ByteBuffer, T> parser, ByteBuffer buffer) {
        this(parser);
        decodeFrom(buffer);
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<? extends T> items) {
        this.items = new ArrayList<>(items);
    }

    /** Replaces the items with the ones read at the buffer's position; consumes exactly the vector. */
    public VectorBuffer<T> decodeFrom(ByteBuffer buffer) {
        int count = new Int32Value(buffer).getValue();
        List<T> read = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            read.add(parser.apply(buffer));
        }
        items = read;
        return this;
    }

    @Override
    public int length() {
        int length = 4;
        for (T item : items) {
            length += item.length();
        }
        return length;
    }

    @Override
    public ByteBuffer toBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(length());
        buffer.put(new Int32Value(items.size()).toBuffer());
        for (T item : items) {
            buffer.put(item.toBuffer());
        }
        ((Buffer) buffer).flip();
        return buffer;
    }
}
