package uz.gap.messenger.util

/**
 * FNV-1a hashes of a string's UTF-8 bytes: stable across runs and devices, so they can name
 * cache files.
 */
object ByteHasher {

    @JvmStatic
    fun hash32(text: String): Int {
        var hash = 0x811c9dc5.toInt()
        for (byte in text.toByteArray(Charsets.UTF_8)) {
            hash = (hash xor (byte.toInt() and 0xff)) * 0x01000193
        }
        return hash
    }

    @JvmStatic
    fun hash64(text: String): Long {
        var hash = -0x340d631b7bdddcdbL // 0xcbf29ce484222325
        for (byte in text.toByteArray(Charsets.UTF_8)) {
            hash = (hash xor (byte.toLong() and 0xff)) * 0x100000001b3L
        }
        return hash
    }
}
