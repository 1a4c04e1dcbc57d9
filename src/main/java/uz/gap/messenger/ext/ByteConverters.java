/*
 * Converts between primitives and fixed-width little-endian byte arrays, and encodes strings as
 * UTF-8; the stream readers and writers build their wire format on these. Each decoder first
 * checks that the array has exactly the width of its type and throws IOException otherwise, so an
 * encoder's output always decodes back to the same value.
 */
package uz.gap.messenger.ext;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;

public final class ByteConverters {
    /**
     * A single byte has no byte order, so the array holds only value.
     */
    public static final byte[] toBytes(byte value) {
        return ByteBuffer.allocate(1).put(value).array();
    }

    public static final double toDouble(byte[] bytes) throws IOException {
        if (bytes.length != 8) {
            throw new IOException("Size is not equal to 8");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getDouble();
    }

    public static final int toInt(byte[] bytes) throws IOException {
        if (bytes.length != 4) {
            throw new IOException("Size is not equal to 4");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getInt();
    }

    public static final long toLong(byte[] bytes) throws IOException {
        if (bytes.length != 8) {
            throw new IOException("Size is not equal to 8");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getLong();
    }

    public static final byte[] toBytes(int value) {
        // Little-endian puts the lowest byte first: toBytes(1) gives [1, 0, 0, 0], and toInt reads
        // that back as 1.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    public static final byte[] toBytes(long value) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
    }

    public static final byte[] toBytes(double value) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array();
    }

    public static final byte[] toUtf8Bytes(String value) {
        return value.getBytes(Charsets.UTF_8);
    }

    public static final byte toByte(byte[] bytes) throws IOException {
        if (bytes.length != 1) {
            throw new IOException("Size is not equal to 4");
        }
        // Once the length check passes, the only element is the result.
        return ArraysKt.first(bytes);
    }
}
