/*
 * Encodes a request for a page of dialogs as two int32 fields, offset then limit, taking 8 bytes
 * after the descriptor, and parses the reply as Messages.Dialogs.
 */
package codec.frame;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record IntPair (tag 0xd1f1119f)
//   1 int32 offset
//   2 int32 limit

/**
 * Asks for a page of dialogs.
 */
public class IntPairRecord extends FieldRecord<Messages.Dialogs> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0xd1f1119f);

    public IntPairRecord() {
        super("ii");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Dialogs> parser() {
        return value -> Messages.Dialogs.parse(ByteBuffer.wrap(value));
    }

    public void setOffset(int value) {
        // Index order follows spec "ii": 0 is the offset and 1 is the limit.
        assign(0, value);
    }

    public void setLimit(int value) {
        assign(1, value);
    }
}
