package codec.frame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

// record IntList (tag 0xb7ed4fcb)
//   1 vector<int32> items

/**
 * Marks messages as received up to the given id; the reply is a bare vector of int32.
 */
public class IntList extends FieldRecord<List<Integer>> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0xb7ed4fcb);

    public IntList() {
        super("I");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    @SuppressWarnings("unchecked")
    public Converter<byte[], List<Integer>> parser() {
        return value -> (List<Integer>) FieldValues.read('I', ByteBuffer.wrap(value));
    }

    public void addItem(int value) {
        List<Integer> items = new ArrayList<>(this.<List<Integer>>value(0));
        items.add(value);
        assign(0, items);
    }
}
