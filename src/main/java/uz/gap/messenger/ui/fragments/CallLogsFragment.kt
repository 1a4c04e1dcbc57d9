package uz.gap.messenger.ui.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.UserConversation
import uz.gap.messenger.dataLayer.callLogs.CallLog
import uz.gap.messenger.media.attachment.ActionAttachment
import uz.gap.messenger.ui.base.BaseFragment
import uz.gap.messenger.ui.base.BaseRecyclerAdapter
import uz.gap.messenger.ui.base.ChatListener
import uz.gap.messenger.ui2.cells.CallLogCell

/**
 * The "Calls" page of the main screen: the calls recorded in the stored conversations with users,
 * newest first. A tap calls that user again.
 */
class CallLogsFragment : BaseFragment() {

    companion object {
        /** How many stored conversations, and messages of each, are searched for calls. */
        private const val CONVERSATIONS = 100
        private const val MESSAGES_PER_CONVERSATION = 200

        fun newInstance(): CallLogsFragment = CallLogsFragment()

        /** The calls among the stored messages of user conversations, newest first. */
        fun loadCallLogs(storage: MessagesStorage): Single<List<CallLog>> =
            Flowable.fromCallable { storage.loadCachedConversations(0, CONVERSATIONS) }
                .flatMapIterable { it }
                .ofType(UserConversation::class.java)
                .concatMapSingle { conversation ->
                    storage.getMessages(conversation.target, Int.MAX_VALUE, MESSAGES_PER_CONVERSATION).map { messages ->
                        // Newest first also among calls stored within the same second.
                        messages.sortedByDescending { it.id }.mapNotNull { message ->
                            val call = message.attachments.filterIsInstance<ActionAttachment>()
                                .firstOrNull { it.actionType == ActionAttachment.MediaAction.PHONE_CALL }
                                ?: return@mapNotNull null
                            CallLog(message.id, message.date * 1000L, call.callOutgoing, call.callDiscardReason, conversation.user, call.callDuration)
                        }
                    }
                }
                .flatMapIterable { it }
                .toSortedList(compareByDescending<CallLog> { it.date })
    }

    private val adapter = CallLogAdapter()
    private var loading: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            setBackgroundColor(Color.WHITE)
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@CallLogsFragment.adapter
        }

    /** Reloaded each time the page shows, so calls made meanwhile appear. */
    override fun onStart() {
        super.onStart()
        loading?.dispose()
        loading = loadCallLogs(MessagesStorage.instance)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapter.setCallLogs(it) }, { Timber.e(it, "Call logs failed") })
    }

    override fun onStop() {
        loading?.dispose()
        super.onStop()
    }

    private inner class CallLogAdapter : BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder>() {
        private var callLogs: List<CallLog> = emptyList()

        fun setCallLogs(logs: List<CallLog>) {
            callLogs = logs
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = callLogs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerAdapter.BaseViewHolder {
            val cell = CallLogCell(parent.context, null).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            val holder = BaseRecyclerAdapter.BaseViewHolder(cell)
            cell.setOnClickListener {
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION)
                    (activity as? ChatListener)?.onUserSelected(callLogs[position].user)
            }
            return holder
        }

        override fun onBindViewHolder(holder: BaseRecyclerAdapter.BaseViewHolder, position: Int) {
            (holder.itemView as CallLogCell).bindCall(callLogs[position], holder)
        }
    }
}
