package codec.frame;

import java.nio.ByteBuffer;

/**
 * A value that knows its encoded size. toBuffer() returns a fresh buffer, flipped for reading,
 * whose remaining bytes are exactly length().
 */
public interface SizedBuffer {
    ByteBuffer toBuffer();

    int length();
}
