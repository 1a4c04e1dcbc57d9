package codec.frame;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

// record FilesGetFile (tag 0xa8cc1f87)
//   1 record InputFileLocationBase header
//   2 int64 id
//   3 int32 count

/**
 * Downloads one part of a file: location, byte offset, byte count.
 */
public class FilesGetFile extends FieldRecord<Messages.FileDownload> {

    public static final Int32Value DESCRIPTOR = new Int32Value(0xa8cc1f87);

    public FilesGetFile() {
        super("rli");
    }

    @Override
    protected Int32Value descriptor() {
        return DESCRIPTOR;
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.FileDownload> parser() {
        return value -> Messages.FileDownload.parse(ByteBuffer.wrap(value));
    }

    public Messages.InputFileLocationBase getHeader() {
        return value(0);
    }

    public void setHeader(Messages.InputFileLocationBase value) {
        assign(0, value);
    }

    public long getId() {
        return value(1);
    }

    public void setId(long value) {
        assign(1, value);
    }

    public int getCount() {
        return value(2);
    }

    public void setCount(int value) {
        assign(2, value);
    }
}
