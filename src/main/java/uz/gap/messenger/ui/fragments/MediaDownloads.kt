package uz.gap.messenger.ui.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import uz.gap.messenger.GapApplication
import uz.gap.messenger.dataLayer.Conversation
import uz.gap.messenger.ui.adapters.DialogsAdapter
import uz.gap.messenger.ui.base.BaseFragment
import uz.gap.messenger.ui.base.ChatListener
import uz.gap.messenger.ui.controllers.DialogsViewModel

/**
 * The "Chats" page of the main screen: the conversations, newest first. The first page comes from
 * the server (the stored copy if that fails); scrolling near the end loads the next page. A tap
 * opens the conversation.
 */
class MediaDownloads : BaseFragment(), DialogsAdapter.Callback {

    companion object {
        /** Pages hold PAGE_MULTIPLIER * 10 conversations. */
        private const val PAGE_MULTIPLIER = 2
        /** Rows left below the last visible one when the next page is asked for. */
        private const val PRELOAD_DISTANCE = 5

        fun newInstance(): MediaDownloads = MediaDownloads()
    }

    private val adapter = DialogsAdapter()
    private val dialogs get() = GapApplication.dataCenterConnection.of(DialogsViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            setBackgroundColor(Color.WHITE)
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@MediaDownloads.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.setCallback(this)
        val dialogs = dialogs
        dialogs.conversationItems.observe(viewLifecycleOwner, Observer { adapter.replaceConversations(it ?: emptyList()) })
        (view as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (dy > 0 && last >= adapter.itemCount - PRELOAD_DISTANCE
                    && !dialogs.loadingItemsBelow && !dialogs.dialogsHistoryFullyLoaded)
                    dialogs.loadMoreDialogs(viewLifecycleOwner, adapter.itemCount, PAGE_MULTIPLIER)
            }
        })
        dialogs.fetchDialogs(viewLifecycleOwner, 0, false, PAGE_MULTIPLIER)
    }

    override fun onConversationSelected(conversation: Conversation) {
        (activity as? ChatListener)?.onChatRemoved(conversation)
    }
}
