package codec.frame;

import javax.annotation.Nonnull;

// record UploadFilePart (tag 0x0e78a986)
//   1 int64 fileId
//   2 int32 part
//   3 bytes bytes

/**
 * Uploads one part of a small file: file id, part number, bytes.
 */
public class UploadFilePart extends FieldRecord<Boolean> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x0e78a986);

    public UploadFilePart() {
        super("liy");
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

    public void addLong(long value) {
        assign(0, value);
    }

    public void addInt(int value) {
        assign(1, value);
    }

    public void addBytes(byte[] value) {
        assign(2, value);
    }
}
