package uz.gap.messenger.media.attachment

import java.io.Serializable

/**
 * Where a file lives on the server. Photos fill the three slots with (volumeId, localId, secret);
 * videos, audio and uploads put (id, dcId, accessHash) into the same slots. Negative values stand
 * for "no file".
 */
data class RemoteFile(val volumeId: Long, val localId: Int, val secret: Long) : Serializable {

    val id: Long get() = volumeId

    val accessHash: Long get() = secret

    /** "volumeId_localId_secret", the form [CREATOR.parse] reads back. */
    fun key(): String = "${volumeId}_${localId}_$secret"

    companion object CREATOR {
        /** Reads a [key]; a malformed key throws NumberFormatException or IllegalArgumentException. */
        fun parse(key: String): RemoteFile {
            val parts = key.split('_')
            require(parts.size == 3) { "not a remote file key: $key" }
            return RemoteFile(parts[0].toLong(), parts[1].toInt(), parts[2].toLong())
        }
    }
}
