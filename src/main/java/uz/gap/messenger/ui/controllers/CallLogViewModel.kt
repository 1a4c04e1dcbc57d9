package uz.gap.messenger.ui.controllers

import android.app.Application
import codec.frame.Messages
import io.reactivex.Single
import uz.gap.messenger.api.HistoryRequests
import uz.gap.messenger.connection.SocketViewModel

/**
 * The call log: asks the server for the calls of the account page by page.
 */
class CallLogViewModel(application: Application) : SocketViewModel(application) {

    /** The page of [limit] calls starting after the first [offset] ones. */
    fun loadHistory(offset: Int, limit: Int): Single<Messages.HistoryPage> =
        HistoryRequests.loadHistoryRequest(Companion, offset, limit, this)

    companion object
}
