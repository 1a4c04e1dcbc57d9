package codec.frame;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/**
 * Request records answered with an update envelope (the sends and the chat edits).
 */
public abstract class Parsable extends FieldRecord<Messages.Envelope> {

    protected Parsable(String spec) {
        super(spec);
    }

    @Override
    @Nonnull
    public Converter<byte[], Messages.Envelope> parser() {
        return value -> Messages.Envelope.parse(ByteBuffer.wrap(value));
    }
}
