package uz.gap.messenger.ui.share

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Flowable
import io.reactivex.Single
import uz.gap.messenger.GapApplication
import uz.gap.messenger.dataLayer.Conversation
import uz.gap.messenger.ui.conversation.ChatViewModel

/**
 * The messages the user picked to share, and their sending to the conversation picked for them.
 */
class ShareViewModel : ViewModel() {

    private val selected = MutableLiveData<List<Long>>(emptyList())
    val selectedUserMessageIds: LiveData<List<Long>> = selected

    fun setSelectedUserMessageIds(ids: List<Long>) {
        selected.value = ArrayList(ids)
    }

    /** Sends the picked messages to [conversation], one after the other; emits how many went. */
    fun shareTo(conversation: Conversation): Single<Int> {
        val access = conversation.getTargetInputAccess()
        val chats = GapApplication.instance().of(ChatViewModel::class.java)
        return Flowable.fromIterable(selected.value.orEmpty())
            .concatMapSingle { chats.forwardMessage(conversation.target, access.accessHash, it) }
            .count()
            .map { it.toInt() }
    }
}
