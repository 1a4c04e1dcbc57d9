/*
 * Stores a record's field values as plain Java objects, one slot per spec letter, and does all
 * encoding and decoding for them. set converts numbers to the field's width and turns null
 * strings, byte arrays and lists into empty ones. length and writeTo both wrap each slot in its
 * wire type through encoded, and readFrom replaces every slot from a buffer in spec order. Slots
 * start at the kind's empty value, except record slots, which start null and must be set before
 * encoding.
 */
package codec.frame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The field values of one record, with their encoding written once for every record type.
 * The spec holds one kind letter per field, in wire order:
 * i int32, l int64, d double, b bool, s string, y bytes, r record, v vector of records,
 * I vector of int32, L vector of int64 (layouts in Messages).
 */
final class FieldValues {

    private final String spec;
    private final Object[] values;

    FieldValues(String spec) {
        this.spec = spec;
        this.values = new Object[spec.length()];
        for (int i = 0; i < values.length; i++) {
            // An unset int encodes as 0, and an unset string encodes as an empty string: 4 bytes
            // holding a count of 0.
            values[i] = empty(spec.charAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    <T> T get(int index) {
        return (T) values[index];
    }

    /** Numbers are stored as the field's own width, so an int given for an int64 field is widened. */
    void set(int index, Object value) {
        char kind = spec.charAt(index);
        switch (kind) {
            // For example, set(0, 5) on spec "l" stores 5L, so the (Long) cast in encoded holds; a
            // value that is not a Number throws ClassCastException.
            case 'i': value = ((Number) value).intValue(); break;
            case 'l': value = ((Number) value).longValue(); break;
            case 'd': value = ((Number) value).doubleValue(); break;
            case 's': case 'y': case 'v': case 'I': case 'L': if (value == null) value = empty(kind); break;
            default: break;
        }
        values[index] = value;
    }

    int length() {
        int length = 0;
        for (int i = 0; i < values.length; i++) {
            // Each call builds the wire objects anew; spec "is" holding 7 and "ab" gives 4 + 4 + 2
            // = 10.
            length += encoded(i).length();
        }
        return length;
    }

    void writeTo(ByteBuffer buffer) {
        for (int i = 0; i < values.length; i++) {
            // Writes at the buffer's current position; the buffer needs length() bytes of room.
            buffer.put(encoded(i).toBuffer());
        }
    }

    void readFrom(ByteBuffer buffer) {
        for (int i = 0; i < values.length; i++) {
            values[i] = read(spec.charAt(i), buffer);
        }
    }

    private SizedBuffer encoded(int index) {
        Object value = values[index];
        switch (spec.charAt(index)) {
            case 'i': return new Int32Value((Integer) value);
            case 'l': return new Int64Value((Long) value);
            case 'd': return new DoubleValue((Double) value);
            case 'b': return new BoolValue((Boolean) value);
            case 's': return new StringBytes((String) value);
            case 'y': return new BytesValue((byte[]) value);
            case 'r':
                // Thrown here so an unset record field is reported with its index.
                if (value == null) throw new NullPointerException("record field " + index + " is not set");
                return (SizedBuffer) value;
            case 'v': return vector(Messages::readNode, (List<? extends Messages.Node>) value);
            case 'I': {
                List<Int32Value> ints = new ArrayList<>();
                for (Object item : (List<?>) value) ints.add(new Int32Value(((Number) item).intValue()));
                return vector(Int32Value::new, ints);
            }
            // Reached by L and by any letter not matched above.
            default: {
                List<Int64Value> longs = new ArrayList<>();
                for (Object item : (List<?>) value) longs.add(new Int64Value(((Number) item).longValue()));
                return vector(Int64Value::new, longs);
            }
        }
    }

    private static <T extends SizedBuffer> VectorBuffer<T> vector(Converter<ByteBuffer, T> parser, List<? extends T> items) {
        VectorBuffer<T> vector = new VectorBuffer<>(parser);
        vector.setItems(items);
        return vector;
    }

    /**
     * Returns the same plain types that set stores, not wrappers; IntList reuses it to parse a
     * bare int32 vector reply.
     */
    static Object read(char kind, ByteBuffer buffer) {
        switch (kind) {
            case 'i': return new Int32Value(buffer).getValue();
            case 'l': return new Int64Value(buffer).getValue();
            case 'd': return new DoubleValue(buffer).getValue();
            case 'b': return new BoolValue(buffer).getValue();
            case 's': return new StringBytes(buffer).getText();
            case 'y': return new BytesValue(buffer).getBytes();
            case 'r': return Messages.readNode(buffer);
            case 'v': return new VectorBuffer<>(Messages::readNode, buffer).getItems();
            case 'I': {
                List<Integer> ints = new ArrayList<>();
                for (Int32Value item : new VectorBuffer<>(Int32Value::new, buffer).getItems()) ints.add(item.getValue());
                return ints;
            }
            default: {
                List<Long> longs = new ArrayList<>();
                for (Int64Value item : new VectorBuffer<>(Int64Value::new, buffer).getItems()) longs.add(item.getValue());
                return longs;
            }
        }
    }

    private static Object empty(char kind) {
        switch (kind) {
            case 'i': return 0;
            case 'l': return 0L;
            case 'd': return 0.0;
            case 'b': return false;
            case 's': return "";
            case 'y': return new byte[0];
            // Record slots start null; the list kinds below get a new ArrayList on each call, so
            // no two slots share one.
            case 'r': return null;
            default: return new ArrayList<>();
        }
    }

    @Override
    public boolean equals(Object other) {
        // deepEquals compares byte arrays by content; hashCode leaves out spec, which still agrees
        // with equals.
        return other instanceof FieldValues && spec.equals(((FieldValues) other).spec)
                && Arrays.deepEquals(values, ((FieldValues) other).values);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values);
    }

    @Override
    public String toString() {
        return Arrays.deepToString(values);
    }
}
