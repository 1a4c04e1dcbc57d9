package uz.gap.messenger.dataLayer

import codec.frame.Messages
import uz.gap.messenger.ext.toDatabaseObject
import uz.gap.messenger.media.attachment.MediaAttachment

/**
 * A row of the `dialog` table: one conversation with [peer], keyed by it. [id] is the id of the
 * last message (column `mid`), whose text, attachments, flags, date and delivery state are copied
 * here for the dialog list. The read ids are the last message the account read ([lastInboxReadId])
 * and the last one the peer read ([lastOutboxReadId]).
 */
data class Dialog2(
    val peer: TargetPeer,
    val id: Long = 0,
    val title: String? = null,
    val message: String? = null,
    val media: List<MediaAttachment> = emptyList(),
    val flags: Int = 0,
    val date: Int = 0,
    val lastOutboxReadId: Int = 0,
    val lastInboxReadId: Int = 0,
    val profileUrlSmall: String? = null,
    val profileUrlBig: String? = null,
    val isLeft: Boolean = false,
    val deliveryState: MessageDeliveryState = MessageDeliveryState.DELIVERED,
    val unreadCount: Int = 0,
    val properties: ByteArray = ByteArray(0)
) {
    /** The key dialogs are saved and looked up by. */
    val key: TargetPeer get() = peer

    val lastDate: Int get() = date

    /** The members of a chat dialog once loaded from storage; not stored with the dialog. */
    @Volatile
    var participants: ChatMembers? = null

    val cachedFullChat: ChatMembers? get() = participants

    companion object {
        /** The dialog of a dialogs reply, showing its last [message] and [unreadCount]; a chat's is titled by its [chat]. */
        fun fromRecord(chat: Messages.ItemBlock?, message: Message2, record: Messages.GroupNodeA, unreadCount: Int): Dialog2 =
            Dialog2(message.peer, record.width.toLong(), (chat as? Messages.ChatBase)?.toDatabaseObject?.title, message.message,
                message.attachments, message.flag, message.date, deliveryState = message.deliveryState, unreadCount = unreadCount)
    }

    /** This dialog showing [message] as its last message. */
    fun withLastMessage(message: Message2): Dialog2 = copy(id = message.id, message = message.message,
        media = message.attachments, flags = message.flag, date = message.date, deliveryState = message.deliveryState)

    private fun fields() = listOf(peer, id, title, message, media, flags, date, lastOutboxReadId,
        lastInboxReadId, profileUrlSmall, profileUrlBig, isLeft, deliveryState, unreadCount)

    override fun equals(other: Any?): Boolean =
        other is Dialog2 && fields() == other.fields() && properties.contentEquals(other.properties)

    override fun hashCode(): Int = 31 * fields().hashCode() + properties.contentHashCode()
}
