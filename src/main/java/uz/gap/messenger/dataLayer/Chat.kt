package uz.gap.messenger.dataLayer

import uz.gap.messenger.media.attachment.PhotoAttachment.PhotoFile

/**
 * A row of the `chat` table. [type] is 1 for a chat, 2 for a chat the account may no longer see,
 * 3 for a channel and 4 for a forbidden channel. [version] counts the server's changes to it.
 */
data class Chat(
    val id: Long,
    val title: String,
    val type: Int,
    val photo: PhotoFile? = null,
    val photoLarge: PhotoFile? = null,
    val date: Int,
    val left: Boolean,
    val version: Int,
    val username: String? = null,
    val accessHash: Long = 0,
    val data: ByteArray = ByteArray(0)
) {
    private fun fields() = listOf(id, title, type, photo, photoLarge, date, left, version, username, accessHash)

    override fun equals(other: Any?): Boolean = other is Chat && fields() == other.fields() && data.contentEquals(other.data)

    override fun hashCode(): Int = 31 * fields().hashCode() + data.contentHashCode()
}
