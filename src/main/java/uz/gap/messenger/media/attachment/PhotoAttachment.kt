package uz.gap.messenger.media.attachment

import android.os.Parcel
import android.os.Parcelable
import uz.gap.messenger.ext.StreamReaders
import uz.gap.messenger.ext.StreamWriters
import uz.gap.messenger.thumbnail.AttachmentProvider
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable

/**
 * A photo in several sizes. [files] run from the smallest to the largest width, as the converters
 * build them; [previewFile] is the smallest and [photoFile] the largest.
 */
data class PhotoAttachment(val caption: String?, val files: List<PhotoFile>) :
    MediaAttachment(), MediaAttachmentParser, AttachmentProvider {

    val photoFiles: List<PhotoFile> get() = files

    val photoFile: PhotoFile? get() = files.maxByOrNull { it.width }

    val original: PhotoFile? get() = photoFile

    val previewFile: PhotoFile? get() = files.minByOrNull { it.width }

    val thumbnail: PhotoFile? get() = previewFile

    /** The largest size; a photo without files has none and throws. */
    override fun getAttachment(): AttachmentFile =
        (photoFile ?: throw IllegalStateException("photo without files")).file

    val attachmentFile: AttachmentFile get() = getAttachment()

    override fun getAttachmentType(): MediaAttachmentType = MediaAttachmentType.IMAGE

    fun version(): Int = 1

    /** version, caption ("" for none), file count, then each [PhotoFile]. */
    override fun serialize(oS: OutputStream) {
        StreamWriters.writeInt(oS, version())
        StreamWriters.writeString(oS, caption ?: "")
        StreamWriters.writeInt(oS, files.size)
        files.forEach { it.writeTo(oS) }
    }

    override fun parseMediaAttachment(iS: InputStream): MediaAttachment {
        StreamReaders.readInt(iS) // version
        val caption = StreamReaders.readString(iS).ifEmpty { null }
        val count = StreamReaders.readInt(iS)
        return PhotoAttachment(caption, List(maxOf(count, 0)) { PhotoFile.readFrom(iS) })
    }

    /** One size of a photo: its pixel size and the file that holds it. */
    data class PhotoFile(val width: Int, val height: Int, val file: AttachmentFile) :
        AttachmentProvider, Parcelable, Serializable {

        override fun getAttachment(): AttachmentFile = file

        val attachmentFile: AttachmentFile get() = file

        val remoteFile: RemoteFile? get() = file.remote

        /** width, height, then the length-prefixed bytes of the file. */
        fun writeTo(oS: OutputStream) {
            StreamWriters.writeInt(oS, width)
            StreamWriters.writeInt(oS, height)
            val bytes = file.toBytes()
            StreamWriters.writeInt(oS, bytes.size)
            StreamWriters.writeBytes(oS, bytes)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(width)
            dest.writeInt(height)
            dest.writeByteArray(file.toBytes())
        }

        companion object CREATOR : Parcelable.Creator<PhotoFile> {
            fun readFrom(iS: InputStream): PhotoFile {
                val width = StreamReaders.readInt(iS)
                val height = StreamReaders.readInt(iS)
                val bytes = StreamReaders.readBytes(iS, StreamReaders.readInt(iS))
                return PhotoFile(width, height, AttachmentFile.fromBytes(bytes) ?: throw IOException("Can't read photo file"))
            }

            override fun createFromParcel(source: Parcel): PhotoFile =
                PhotoFile(source.readInt(), source.readInt(), AttachmentFile.fromBytes(source.createByteArray()!!)!!)

            override fun newArray(size: Int): Array<PhotoFile?> = arrayOfNulls(size)
        }
    }

    companion object {
        /** An empty instance, used only for its parseMediaAttachment. */
        val parser by lazy { PhotoAttachment(null, emptyList()) }
    }
}
