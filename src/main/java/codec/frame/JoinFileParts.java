/*
 * Encodes the request that finishes an upload as two record fields, the parts summary and then the
 * file metadata, and parses the reply as Messages.JoinedFile. Both fields start null, so both
 * setters must run before length or toBuffer.
 */
package codec.frame;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record JoinFileParts (tag 0x2e77d88a)
//   1 record PayloadChunk prefixPart
//   2 record InputFileMetadataBase suffixPart

/**
 * Finishes an upload: the parts summary and the file metadata.
 */
public class JoinFileParts extends FieldRecord<Messages.JoinedFile> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x2e77d88a);

    public JoinFileParts() {
        super("rr");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.JoinedFile> parser() {
        return value -> Messages.JoinedFile.parse(ByteBuffer.wrap(value));
    }

    public Messages.PayloadChunk getPrefixPart() {
        // Returns null until the field is set or decoded; a decoded node of another type fails the
        // cast with a ClassCastException.
        return value(0);
    }

    public void setPrefixPart(Messages.PayloadChunk value) {
        assign(0, value);
    }

    public Messages.InputFileMetadataBase getSuffixPart() {
        return value(1);
    }

    public void setSuffixPart(Messages.InputFileMetadataBase value) {
        assign(1, value);
    }
}
