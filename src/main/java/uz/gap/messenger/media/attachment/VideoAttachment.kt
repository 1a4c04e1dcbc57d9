package uz.gap.messenger.media.attachment

import uz.gap.messenger.ext.StreamReaders
import uz.gap.messenger.ext.StreamWriters
import uz.gap.messenger.thumbnail.AttachmentProvider
import uz.gap.messenger.thumbnail.RemoteFilesManager.FileType
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * A video: its [file], length in seconds, pixel size and the small [thumbnail] the server sent
 * with it, if any.
 */
data class VideoAttachment(
    val duration: Int,
    val file: AttachmentFile,
    val caption: String?,
    val mimeType: String,
    val thumbnail: PhotoAttachment.PhotoFile?,
    val width: Int,
    val height: Int
) : MediaAttachment(), MediaAttachmentParser, AttachmentProvider {

    override fun getAttachment(): AttachmentFile = file

    val attachment2: AttachmentFile get() = file

    /** The local photo file a frame taken from the downloaded video is written to. */
    fun generatedThumbFile(): AttachmentFile = AttachmentFile(-1, FileType.PHOTO, null, file.id, "jpg")

    override fun getAttachmentType(): MediaAttachmentType = MediaAttachmentType.VIDEO

    fun version(): Int = 1

    /** version, duration, file bytes, caption, mime type, thumbnail flag (+ thumbnail), width, height. */
    override fun serialize(oS: OutputStream) {
        StreamWriters.writeInt(oS, version())
        StreamWriters.writeInt(oS, duration)
        val bytes = file.toBytes()
        StreamWriters.writeInt(oS, bytes.size)
        StreamWriters.writeBytes(oS, bytes)
        StreamWriters.writeString(oS, caption ?: "")
        StreamWriters.writeString(oS, mimeType)
        StreamWriters.writeBoolean(oS, thumbnail != null)
        thumbnail?.writeTo(oS)
        StreamWriters.writeInt(oS, width)
        StreamWriters.writeInt(oS, height)
    }

    override fun parseMediaAttachment(iS: InputStream): MediaAttachment {
        StreamReaders.readInt(iS) // version
        val duration = StreamReaders.readInt(iS)
        val file = AttachmentFile.fromBytes(StreamReaders.readBytes(iS, StreamReaders.readInt(iS)))
            ?: throw IOException("Can't read video file")
        val caption = StreamReaders.readString(iS).ifEmpty { null }
        val mimeType = StreamReaders.readString(iS)
        val thumbnail = if (StreamReaders.readBoolean(iS)) PhotoAttachment.PhotoFile.readFrom(iS) else null
        return VideoAttachment(duration, file, caption, mimeType, thumbnail, StreamReaders.readInt(iS), StreamReaders.readInt(iS))
    }

    companion object CREATOR {
        /** An empty instance, used only for its parseMediaAttachment. */
        val parser by lazy { VideoAttachment(0, AttachmentFile(-1, FileType.VIDEO, null, 0, "mp4"), null, "", null, 0, 0) }
    }
}
