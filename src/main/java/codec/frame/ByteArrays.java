/*
 * Rejects a null array, then reports whether it holds any bytes.
 */
package codec.frame;

class ByteArrays {

  public static boolean isNonEmpty(byte[] list) {
    if (NullChecks.isNull(list)) {
      throw new IllegalArgumentException("list cannot be null");
    }
    return list.length > 0;
  }
}
