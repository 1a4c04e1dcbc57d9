package uz.gap.messenger.ui.conversation.messages

import uz.gap.messenger.dataLayer.Dialog2
import uz.gap.messenger.dataLayer.Message2
import uz.gap.messenger.ui.messagestatus.PhantomMessage
import java.util.TimeZone

/**
 * Turns a conversation's messages into list rows: each message gets its pre-computed layout once,
 * rows of one sender in a row are grouped (start / end collapse flags), and the oldest message of
 * each day carries the day as its header tag.
 */
class UiChatList(private val engine: MessagesRenderEngine = MessagesRenderEngine.DEFAULT) {

    /** Lays out one message for the list. */
    fun interface MessagesRenderEngine {
        fun createPhantomMessage(message: Message2, dialog: Dialog2, collapseFlags: Int): PhantomMessage

        companion object {
            val DEFAULT = MessagesRenderEngine { message, dialog, flags -> PhantomMessage(message, dialog, flags) }
        }
    }

    /** Rows already laid out, by message; a changed message gets a new layout. */
    private val cache = HashMap<Long, ConversationItem>()
    private var cachedDialog: Dialog2? = null

    /** The rows for [messages] (newest first), in the same order. */
    fun build(messages: List<Message2>, dialog: Dialog2): List<ConversationItem> {
        // Read marks live in the dialog, so a new dialog lays every message out again.
        if (dialog != cachedDialog) cache.clear()
        cachedDialog = dialog
        val items = messages.map { message ->
            cache[message.id]?.takeIf { it.message == message } ?: ConversationItem(message, dialog, engine, 0).also { cache[message.id] = it }
        }
        cache.keys.retainAll(messages.map { it.id }.toSet())
        val start = ConversationItem.companion.firstFlag
        val end = ConversationItem.companion.secondFlag
        items.forEachIndexed { index, item ->
            val older = items.getOrNull(index + 1)
            val newer = items.getOrNull(index - 1)
            var flags = 0
            if (older != null && joins(item, older)) flags = flags or start
            if (newer != null && joins(item, newer)) flags = flags or end
            item.setCollapseFlags(flags)
            item.headerTag = if (older == null || day(older.message) != day(item.message)) day(item.message) else null
        }
        return items
    }

    private fun joins(item: ConversationItem, other: ConversationItem) =
        item.collapsesWithItem(other) && day(item.message) == day(other.message)

    /** Days since the epoch in the local time zone; 0 is not a valid day for the header. */
    private fun day(message: Message2): Int {
        val millis = message.date * 1000L
        return ((millis + TimeZone.getDefault().getOffset(millis)) / DAY_MS).toInt()
    }

    companion object {
        private const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}
