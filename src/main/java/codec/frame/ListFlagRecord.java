/*
 * Describes a request carrying a vector of ContactEntry records and one bool under its own
 * descriptor, and reads its reply as an AbstractRootBase. The "vb" spec fixes slots 0 and 1, which
 * setEntries and setEnabled fill.
 */
package codec.frame;

import java.nio.ByteBuffer;
import java.util.List;

import javax.annotation.Nonnull;

// record ListFlag (tag 0x784751c5)
//   1 vector<record ContactEntry> entries
//   2 bool enabled

/**
 * Imports phone contacts; enabled replaces the stored list.
 */
public class ListFlagRecord extends FieldRecord<Messages.AbstractRootBase> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x784751c5);

    public ListFlagRecord() {
        super("vb");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.AbstractRootBase> parser() {
        // Goes through AbstractRootBase.parse, so a reply holding any other record type throws.
        return value -> Messages.AbstractRootBase.parse(ByteBuffer.wrap(value));
    }

    public void setEntries(List<? extends Messages.ContactEntry> value) {
        assign(0, value);
    }

    public void setEnabled(boolean value) {
        assign(1, value);
    }
}
