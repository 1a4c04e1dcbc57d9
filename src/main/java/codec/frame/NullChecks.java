/*
 * Static-only helper that reports whether a given reference is null.
 */
package codec.frame;

final class NullChecks {

    private NullChecks() {}

    public static boolean isNull(Object value) {
        return value == null;
    }
}
