package uz.gap.messenger.dataLayer

import uz.gap.messenger.media.attachment.ActionAttachment
import uz.gap.messenger.media.attachment.AudioAttachment
import uz.gap.messenger.media.attachment.MediaAttachment
import uz.gap.messenger.media.attachment.PhotoAttachment
import uz.gap.messenger.media.attachment.VideoAttachment

/**
 * A row of the `media` table: a message of [target]'s dialog that the shared-media screens list,
 * filed under its [type].
 */
data class MediaMessage(
    val id: Long,
    val target: TargetPeer,
    val flag: Int,
    val date: Int,
    val fromId: Long,
    val type: MediaType,
    val media: List<MediaAttachment>,
    val extra: ByteArray = ByteArray(0)
) {
    val messageId: Long get() = id

    val senderId: Long get() = fromId

    val attachments: List<MediaAttachment> get() = media

    /** The kinds of shared media; [raw] is the stored code. */
    enum class MediaType(val raw: Int) {
        PHOTO(0),
        VIDEO(1),
        AUDIO(2),
        CALL_LOGS(3),
        UNSUPPORTED(-1)
    }

    private fun fields() = listOf(id, target, flag, date, fromId, type, media)

    override fun equals(other: Any?): Boolean =
        other is MediaMessage && fields() == other.fields() && extra.contentEquals(other.extra)

    override fun hashCode(): Int = 31 * fields().hashCode() + extra.contentHashCode()

    companion object {
        /**
         * The media entry of [message], or null when it has none: a photo, video or audio, or a
         * phone call. The first of these kinds found in its attachments decides the type.
         */
        fun of(message: Message2): MediaMessage? {
            val type = message.attachments.firstNotNullOfOrNull {
                when {
                    it is PhotoAttachment -> MediaType.PHOTO
                    it is VideoAttachment -> MediaType.VIDEO
                    it is AudioAttachment -> MediaType.AUDIO
                    it is ActionAttachment && it.actionType == ActionAttachment.MediaAction.PHONE_CALL -> MediaType.CALL_LOGS
                    else -> null
                }
            } ?: return null
            return MediaMessage(message.id, message.peer, message.flag, message.date, message.fromId, type, message.attachments)
        }
    }
}
