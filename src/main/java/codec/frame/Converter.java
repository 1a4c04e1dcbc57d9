package codec.frame;

/**
 * Turns an A into a B. It may throw; the request path reports any failure as a serialization
 * error.
 */
@FunctionalInterface
public interface Converter<A, B> {
    B apply(A value);
}
