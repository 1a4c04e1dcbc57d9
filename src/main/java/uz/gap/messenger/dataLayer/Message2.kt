package uz.gap.messenger.dataLayer

import uz.gap.messenger.media.attachment.MediaAttachment

/** The same stored message; older callers name it Message. */
typealias Message = Message2

/**
 * A row of the `text` table: one message of the dialog with [peer]. [flag] holds the unread (bit 0)
 * and outgoing (bit 1) bits, [date] is in seconds. A message written here before the server has it
 * carries a negative local id equal to [randomId], and is [MessageDeliveryState.PENDING] until the
 * server's id replaces it. [replyToId] is -1 for no reply.
 */
data class Message2(
    val id: Long,
    val peer: TargetPeer,
    val flag: Int,
    val fromId: Long,
    val toId: Long,
    val date: Int,
    val message: String?,
    val randomId: Long = id,
    val attachments: List<MediaAttachment> = emptyList(),
    val deliveryState: MessageDeliveryState,
    val entities: ByteArray = ByteArray(0),
    val replyToId: Int = -1,
    val forwardInfo: ForwardInfo? = null,
    val extra: ByteArray = ByteArray(0)
) {
    val mid: Long get() = id

    val media: List<MediaAttachment> get() = attachments

    val replyId: Int get() = replyToId

    val isOut: Boolean get() = flag and 2 != 0

    /** Where a forwarded message came from: the original sender, date and message id. */
    data class ForwardInfo(val fromId: Long, val fromDate: Int, val messageId: Int)

    private fun fields() = listOf(id, peer, flag, fromId, toId, date, message, randomId, attachments,
        deliveryState, replyToId, forwardInfo)

    override fun equals(other: Any?): Boolean = other is Message2 && fields() == other.fields() &&
        entities.contentEquals(other.entities) && extra.contentEquals(other.extra)

    override fun hashCode(): Int =
        (31 * fields().hashCode() + entities.contentHashCode()) * 31 + extra.contentHashCode()
}
