package uz.gap.messenger.media.attachment

import uz.gap.messenger.ext.StreamReaders
import uz.gap.messenger.ext.StreamWriters
import java.io.InputStream
import java.io.OutputStream

/**
 * A shared contact card. [userId] is the messenger user behind it, or -1 for a plain phone
 * contact; [flags] is carried as the server sent it.
 */
data class ContactAttachment(
    val userId: Long,
    val firstName: String,
    val lastName: String,
    val phoneNumber: String,
    val flags: Int
) : MediaAttachment(), MediaAttachmentParser {

    val uid: Long get() = userId

    override fun getAttachmentType(): MediaAttachmentType = MediaAttachmentType.CONTACT

    fun version(): Int = 1

    /** version, user id, first name, last name, phone number, flags. */
    override fun serialize(oS: OutputStream) {
        StreamWriters.writeInt(oS, version())
        StreamWriters.writeLong(oS, userId)
        StreamWriters.writeString(oS, firstName)
        StreamWriters.writeString(oS, lastName)
        StreamWriters.writeString(oS, phoneNumber)
        StreamWriters.writeInt(oS, flags)
    }

    override fun parseMediaAttachment(iS: InputStream): MediaAttachment {
        StreamReaders.readInt(iS) // version
        return ContactAttachment(StreamReaders.readLong(iS), StreamReaders.readString(iS),
            StreamReaders.readString(iS), StreamReaders.readString(iS), StreamReaders.readInt(iS))
    }

    companion object {
        /** An empty instance, used only for its parseMediaAttachment. */
        val parser by lazy { ContactAttachment(-1, "", "", "", 0) }
    }
}
