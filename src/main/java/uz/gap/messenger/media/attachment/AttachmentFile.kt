package uz.gap.messenger.media.attachment

import uz.gap.messenger.ext.StreamReaders
import uz.gap.messenger.ext.StreamWriters
import uz.gap.messenger.thumbnail.RemoteFilesManager
import uz.gap.messenger.thumbnail.RemoteFilesManager.FileType
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.Serializable

/**
 * One file of an attachment: its size in bytes (-1 when unknown), its kind, where it lives on the
 * server ([remote], null for files made on this device) and its local copy, [cacheFile], in the
 * attachments folder of its kind. A remote file is cached under its key, a local one under [id].
 */
data class AttachmentFile(
    val size: Long,
    val fileType: FileType,
    val remote: RemoteFile?,
    val id: Long = remote?.run { (volumeId * 31 + localId) * 31 + secret } ?: 0L,
    val extension: String
) : Serializable {

    val name: String get() = "${remote?.key() ?: id}.$extension"

    val cacheFile: File get() = CREATOR.createFile(name, fileType)

    val file: File get() = cacheFile

    val remotePath: String? get() = remote?.key()

    fun requireRemotePart(): RemoteFile = remote ?: throw IllegalStateException("$name has no remote file")

    /** version 1, size, kind, remote flag (+ volumeId, localId, secret), id, extension. */
    fun toBytes(): ByteArray = ByteArrayOutputStream().use { out ->
        StreamWriters.writeInt(out, 1)
        StreamWriters.writeLong(out, size)
        StreamWriters.writeInt(out, fileType.raw)
        StreamWriters.writeBoolean(out, remote != null)
        if (remote != null) {
            StreamWriters.writeLong(out, remote.volumeId)
            StreamWriters.writeInt(out, remote.localId)
            StreamWriters.writeLong(out, remote.secret)
        }
        StreamWriters.writeLong(out, id)
        StreamWriters.writeString(out, extension)
        out.toByteArray()
    }

    companion object CREATOR {
        /** Reads what [toBytes] wrote; null when the bytes are cut short. */
        fun fromBytes(bytes: ByteArray): AttachmentFile? = try {
            ByteArrayInputStream(bytes).use { input ->
                StreamReaders.readInt(input) // version
                val size = StreamReaders.readLong(input)
                val type = FileType.fromRaw(StreamReaders.readInt(input))
                val remote = if (StreamReaders.readBoolean(input))
                    RemoteFile(StreamReaders.readLong(input), StreamReaders.readInt(input), StreamReaders.readLong(input))
                else null
                AttachmentFile(size, type, remote, StreamReaders.readLong(input), StreamReaders.readString(input))
            }
        } catch (e: IOException) {
            null
        }

        /** The cache file a local file of this [id] gets, so it can be written before it is wrapped. */
        fun createFile(id: Long, type: FileType, extension: String): File = createFile("$id.$extension", type)

        private fun createFile(name: String, type: FileType) = File(RemoteFilesManager.getAttachmentsDir(type), name)
    }
}
