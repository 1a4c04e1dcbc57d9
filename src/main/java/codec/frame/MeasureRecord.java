package codec.frame;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record Measure (tag 0x6995931d)
//   1 record Header header
//   2 int32 weight
//   3 record MediaFilter detail
//   4 string title
//   5 int32 depth
//   6 int32 mass
//   7 int32 width
//   8 int32 height

/**
 * Searches a peer's messages by media filter.
 */
public class MeasureRecord extends FieldRecord<Messages.Report> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x6995931d);

    public MeasureRecord() {
        super("rirsiiii");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Report> parser() {
        return value -> Messages.Report.parse(ByteBuffer.wrap(value));
    }

    public void setHeader(Messages.Header value) {
        assign(0, value);
    }

    public void setWeight(int value) {
        assign(1, value);
    }

    public void setDetail(Messages.MediaFilter value) {
        assign(2, value);
    }

    public void setTitle(String value) {
        assign(3, value);
    }

    public void setDepth(int value) {
        assign(4, value);
    }

    public void setMass(int value) {
        assign(5, value);
    }

    public void setWidth(int value) {
        assign(6, value);
    }

    public void setHeight(int value) {
        assign(7, value);
    }
}
