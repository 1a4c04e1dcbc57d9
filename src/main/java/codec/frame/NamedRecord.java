/*
 * Builds a tagged request of two int32 fields, a nested record and a string, and decodes its reply
 * bytes as a HistoryPage.
 */
package codec.frame;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record Named (tag 0xb6187795)
//   1 int32 rank
//   2 int32 score
//   3 record CompositeSegment detail
//   4 string name

/**
 * Asks for a call-log page.
 */
public class NamedRecord extends FieldRecord<Messages.HistoryPage> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0xb6187795);

    public NamedRecord() {
        // Each spec letter gives one field's kind in order, so setter indexes 0 to 3 must match i,
        // i, r, s.
        super("iirs");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.HistoryPage> parser() {
        // Wraps the whole array, so parsing starts at offset zero.
        return value -> Messages.HistoryPage.parse(ByteBuffer.wrap(value));
    }

    public void addRank(int value) {
        assign(0, value);
    }

    public void addScore(int value) {
        assign(1, value);
    }

    public void setDetail(Messages.CompositeSegment value) {
        assign(2, value);
    }

    public void setName(String value) {
        assign(3, value);
    }
}
