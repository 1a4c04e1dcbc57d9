/*
 * Reads the binary format StreamWriters produces: little-endian fixed-width numbers decoded by
 * ByteConverters, and strings as a four-byte length followed by UTF-8 bytes. Any short read
 * becomes an IOException, so a truncated stream never yields a partial value. Calls must follow
 * the same order and types the writer used, because nothing in the data marks field boundaries.
 */
package uz.gap.messenger.ext;

import java.io.IOException;
import java.io.InputStream;

import kotlin.text.Charsets;

public final class StreamReaders {
    public static final byte readByte(InputStream stream) throws IOException {
        byte[] bytes = new byte[1];
        boolean readAll = true;
        // One read call is enough for one byte: it blocks until a byte arrives, and it returns -1
        // at end of stream.
        if (stream.read(bytes) != 1) {
            readAll = false;
        }
        if (readAll) {
            return ByteConverters.toByte(bytes);
        }
        throw new IOException("Can't read Int");
    }

    public static final boolean readBoolean(InputStream stream) throws IOException {
        // Only the byte 1 reads as true; 0, 2 or any other value reads as false.
        return readByte(stream) == 1;
    }

    public static final int readInt(InputStream stream) throws IOException {
        byte[] buffer = new byte[4];
        boolean readAll = true;
        if (readFully(stream, buffer) != 4) {
            readAll = false;
        }
        if (readAll) {
            return ByteConverters.toInt(buffer);
        }
        throw new IOException("Can't read Int");
    }

    public static final long readLong(InputStream stream) throws IOException {
        byte[] bytes = new byte[8];
        boolean readAll = true;
        if (readFully(stream, bytes) != 8) {
            readAll = false;
        }
        if (readAll) {
            return ByteConverters.toLong(bytes);
        }
        throw new IOException("Can't read Long");
    }

    public static final double readDouble(InputStream stream) throws IOException {
        byte[] bytes = new byte[8];
        boolean readAll = true;
        if (readFully(stream, bytes) != 8) {
            readAll = false;
        }
        if (readAll) {
            return ByteConverters.toDouble(bytes);
        }
        throw new IOException("Can't read Double");
    }

    public static final byte[] readBytes(InputStream stream, int size) throws IOException {
        // A size of zero or less returns an empty array without touching the stream.
        if (size <= 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[size];
        boolean readAll = true;
        if (readFully(stream, bytes) != size) {
            readAll = false;
        }
        if (readAll) {
            return bytes;
        }
        throw new IOException("Can't read Data");
    }

    public static final String readString(InputStream stream) throws IOException {
        int size = readInt(stream);
        // A length of zero or less gives an empty string and consumes nothing more. This matches
        // writeString, which writes no bytes for an empty string.
        if (size <= 0) {
            return "";
        }
        byte[] bytes = new byte[size];
        boolean readAll = true;
        if (readFully(stream, bytes) != size) {
            readAll = false;
        }
        if (readAll) {
            return new String(bytes, Charsets.UTF_8);
        }
        throw new IOException("Can't read String");
    }

    private static int readFully(InputStream stream, byte[] bytes) throws IOException {
        int total = 0;
        while (total < bytes.length) {
            // read may return fewer bytes than asked for, so the loop resumes at offset total. A
            // result of -1 means end of stream, and the short total is returned.
            int n = stream.read(bytes, total, bytes.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }
}
