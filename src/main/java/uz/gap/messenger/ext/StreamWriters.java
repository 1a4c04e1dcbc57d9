/*
 * Writes primitives and strings in the binary form StreamReaders expects, leaving the encoding to
 * ByteConverters. Every IOException from the stream is rethrown unchanged through sneakyThrow, so
 * these methods declare no checked exception yet can still fail with IOException at run time.
 */
package uz.gap.messenger.ext;

import java.io.IOException;
import java.io.OutputStream;

public final class StreamWriters {
    public static final void writeByte(OutputStream stream, byte value) {
        try {
            stream.write(ByteConverters.toBytes(value));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static final void writeBoolean(OutputStream stream, boolean value) {
        // true is written as 1 and false as 0, and readBoolean reads only 1 as true.
        writeByte(stream, value ? (byte) 1 : 0);
    }

    public static final void writeInt(OutputStream stream, int value) {
        try {
            stream.write(ByteConverters.toBytes(value));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static final void writeLong(OutputStream stream, long data) {
        try {
            stream.write(ByteConverters.toBytes(data));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static final void writeDouble(OutputStream stream, double value) {
        try {
            stream.write(ByteConverters.toBytes(value));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static final void writeString(OutputStream stream, String value) {
        byte[] bytes = ByteConverters.toUtf8Bytes(value);
        // The length prefix counts UTF-8 bytes, not characters: "é" writes a length of 2 followed
        // by two bytes. An empty string writes only the four zero bytes of the length.
        writeInt(stream, bytes.length);
        if (bytes.length != 0) {
            writeBytes(stream, bytes);
        }
    }

    public static final void writeBytes(OutputStream stream, byte[] data) {
        try {
            stream.write(data);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
