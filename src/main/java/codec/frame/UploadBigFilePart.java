package codec.frame;

import javax.annotation.Nonnull;

// record UploadBigFilePart (tag 0x01164788)
//   1 int64 fileId
//   2 int32 part
//   3 int32 count
//   4 bytes bytes

/**
 * Uploads one part of a big file: file id, part number, part count, bytes.
 */
public class UploadBigFilePart extends FieldRecord<Boolean> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0x01164788);

    public UploadBigFilePart() {
        super("liiy");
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

    public void addCount(int value) {
        assign(2, value);
    }

    public void addBytes(byte[] value) {
        assign(3, value);
    }
}
