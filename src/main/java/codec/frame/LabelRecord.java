package codec.frame;

import javax.annotation.Nonnull;

// record Label (tag 0x02224fe2)
//   1 int32 count
//   2 string alpha
//   3 bool flag
//   4 string epsilon
//   5 string gamma
//   6 string delta
//   7 string beta

/**
 * Registers a push device: token type, token, flag, language, system, app version, device.
 */
public class LabelRecord extends FieldRecord<Boolean> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x02224fe2);

    public LabelRecord() {
        super("isbssss");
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

    public void setCount(int value) {
        assign(0, value);
    }

    public void setAlpha(String value) {
        assign(1, value);
    }

    public void setFlag(boolean value) {
        assign(2, value);
    }

    public void setEpsilon(String value) {
        assign(3, value);
    }

    public void setGamma(String value) {
        assign(4, value);
    }

    public void setDelta(String value) {
        assign(5, value);
    }

    public void setBeta(String value) {
        assign(6, value);
    }
}
