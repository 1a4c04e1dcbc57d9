package uz.gap.messenger.ui.conversation.messages

import io.reactivex.Single
import uz.gap.messenger.dataLayer.Message2
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.ui.conversation.ChatViewModel

/**
 * Pages through the history of [peer]: stored messages first, then the server's once the store has
 * no more. A page is [pageSize] messages, older than the oldest one shown.
 */
class MessagesLoader(
    private val peer: TargetPeer,
    private val accessHash: Long,
    private val chatViewModel: ChatViewModel,
    private val pageSize: Int = 30,
) {
    /** One page: its messages, and whether older ones may remain. */
    data class HistoryMessagesQueryResult(val history: HistoryMessages, val hasMore: Boolean)

    /**
     * Stored messages of [peer] before the one dated [beforeDate] (seconds) with id [beforeId],
     * newest first; messages of one second go by id, so a page ending within a second skips none.
     */
    fun loadCached(beforeDate: Int = Int.MAX_VALUE, beforeId: Long = Long.MAX_VALUE): Single<HistoryMessagesQueryResult> =
        MessagesStorage.instance.getMessages(peer, beforeDate, beforeId, pageSize)
            .map { HistoryMessagesQueryResult(HistoryMessages(peer, it, true), it.size >= pageSize) }

    /** The server's page older than message [maxId] (0 = the newest page); it is stored as well. */
    fun loadRemote(maxId: Int = 0): Single<HistoryMessagesQueryResult> =
        chatViewModel.loadHistory(peer, accessHash, maxId, pageSize)
            .map { HistoryMessagesQueryResult(HistoryMessages(peer, it, false), it.size >= pageSize) }

    /**
     * The page before [oldest]: from the store while it has some, else from the server. Only
     * delivered messages (positive ids) can anchor a server page.
     */
    fun loadOlder(oldest: Message2): Single<HistoryMessagesQueryResult> =
        loadCached(oldest.date, oldest.id).flatMap { cached ->
            if (cached.history.messages.isNotEmpty() || oldest.id <= 0) Single.just(cached)
            else loadRemote(oldest.id.toInt())
        }
}
