/*
 * Adds to BaseRecord a converter that turns raw bytes into a chosen result type T.
 */
package codec.frame;

import javax.annotation.Nonnull;

public abstract class ParsableRecord<T> extends BaseRecord {
    @Nonnull
    public abstract Converter<byte[], T> parser();
}
