package codec.frame;

import javax.annotation.Nonnull;

// record OnlineStatusRecord (tag 0xc0007559)
//   1 bool flag

/**
 * Sets the own online status; true means offline.
 */
public class OnlineStatusRecord extends FieldRecord<Boolean> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0xc0007559);

    public OnlineStatusRecord() {
        super("b");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Boolean> parser() {
        return boolReply();
    }

    public void setFlag(boolean value) {
        assign(0, value);
    }
}
