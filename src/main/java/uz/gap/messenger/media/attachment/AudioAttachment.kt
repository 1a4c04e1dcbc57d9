/*
 * Reads and writes an audio attachment as a byte record: serialize writes a version, the server
 * id, the duration, then the AttachmentFile's bytes with their length in front.
 * parseMediaAttachment reads the same fields in the same order, so the two must change together.
 * Parsing goes through the companion's empty parser instance, since parsing needs an existing
 * object to call it on.
 */
package uz.gap.messenger.media.attachment

import uz.gap.messenger.ext.StreamReaders
import uz.gap.messenger.ext.StreamWriters
import uz.gap.messenger.thumbnail.AttachmentProvider
import uz.gap.messenger.thumbnail.RemoteFilesManager.FileType
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/** A voice message or audio file: its server [id], length in seconds and [file]. */
data class AudioAttachment(val id: Long, val duration: Int, val file: AttachmentFile) :
    MediaAttachment(), MediaAttachmentParser, AttachmentProvider {

    override fun getAttachment(): AttachmentFile = file

    override fun getAttachmentType(): MediaAttachmentType = MediaAttachmentType.AUDIO

    fun version(): Int = 1

    /** version, id, duration, then the length-prefixed file bytes. */
    override fun serialize(oS: OutputStream) {
        // The parser reads this version and does not check it.
        StreamWriters.writeInt(oS, version())
        StreamWriters.writeLong(oS, id)
        StreamWriters.writeInt(oS, duration)
        val bytes = file.toBytes()
        // The length prefix lets the reader take exactly the file's bytes.
        StreamWriters.writeInt(oS, bytes.size)
        StreamWriters.writeBytes(oS, bytes)
    }

    override fun parseMediaAttachment(iS: InputStream): MediaAttachment {
        StreamReaders.readInt(iS) // version
        val id = StreamReaders.readLong(iS)
        val duration = StreamReaders.readInt(iS)
        // fromBytes returns null on cut-short bytes; this turns that into an IOException.
        val file = AttachmentFile.fromBytes(StreamReaders.readBytes(iS, StreamReaders.readInt(iS)))
            ?: throw IOException("Can't read audio file")
        return AudioAttachment(id, duration, file)
    }

    /**
     * The parser is built on first use only.
     */
    companion object {
        /** An empty instance, used only for its parseMediaAttachment. */
        val parser by lazy { AudioAttachment(0, 0, AttachmentFile(-1, FileType.AUDIO, null, 0, "wav")) }
    }
}
