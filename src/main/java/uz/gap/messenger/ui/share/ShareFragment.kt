/*
 * Shows a toolbar and a list of conversations from the DialogsViewModel; tapping one asks the
 * ShareViewModel to forward the selected messages there. The send runs on the io scheduler and
 * reports on the main thread. On success, a toast shows the count and the fragment pops itself; on
 * failure, a toast shows the error. The sending field holds the running send, ignores further taps
 * until it ends, and is disposed with the view.
 */
package uz.gap.messenger.ui.share

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.dataLayer.Conversation
import uz.gap.messenger.ui.adapters.DialogsAdapter
import uz.gap.messenger.ui.base.BaseFragment
import uz.gap.messenger.ui.controllers.DialogsViewModel

/**
 * Picks the conversation to share the selected messages to; a tap sends them there and closes.
 */
class ShareFragment : BaseFragment(), DialogsAdapter.Callback {

    private val adapter = DialogsAdapter()
    private var sending: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val toolbar = Toolbar(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            setTitleTextColor(Color.WHITE)
            title = "Share to"
            setNavigationIcon(R.drawable.ic_arrow_back)
            // Back pops this fragment off the back stack.
            setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        }
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ShareFragment.adapter
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            // The toolbar is 56dp tall, converted with the screen density.
            addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (56 * resources.displayMetrics.density).toInt()))
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter reports a tapped row through onConversationSelected.
        adapter.setCallback(this)
        // Observed with the view's lifecycle, so updates stop when the view is destroyed; a null
        // list is shown as empty.
        GapApplication.instance().of(DialogsViewModel::class.java).conversationItems
            .observe(viewLifecycleOwner, Observer { adapter.replaceConversations(it.orEmpty()) })
    }

    override fun onConversationSelected(conversation: Conversation) {
        // A tap while a send is running is ignored.
        if (sending != null) return
        // doFinally clears the field after success, error or dispose, so the next tap is taken
        // again.
        sending = GapApplication.instance().of(ShareViewModel::class.java).shareTo(conversation)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { sending = null }
            .subscribe({ count ->
                Toast.makeText(requireContext(), "$count sent to ${conversation.displayTitle()}", Toast.LENGTH_SHORT).show()
                // Leaves the picker once the messages have gone.
                parentFragmentManager.popBackStack()
            }) { error ->
                Toast.makeText(requireContext(), error.localizedMessage, Toast.LENGTH_LONG).show()
            }
    }

    override fun onDestroyView() {
        // Stops a running send so that neither handler runs after the view is gone.
        sending?.dispose()
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): ShareFragment = ShareFragment()
    }
}
