package codec.frame;

import java.nio.ByteBuffer;

/**
 * Reads a value's fields at the buffer's current position, leaving the position after them.
 */
public interface ValueParser {
    Object parseFrom(ByteBuffer buffer);
}
