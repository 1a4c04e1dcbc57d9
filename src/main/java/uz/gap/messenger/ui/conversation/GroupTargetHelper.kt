/*
 * For a conversation with a user, keeps the header subtitle in step with that user's status. Each
 * listener refresh drops the previous user subscription. For user targets only, it then receives
 * NotificationCenter user batches filtered to this user, on the main thread. Until the first
 * update, the subtitle comes from the base class.
 */
package uz.gap.messenger.ui.conversation

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber
import uz.gap.messenger.GapApplication
import uz.gap.messenger.connection.updates.NotificationCenter
import uz.gap.messenger.connection.updates.NotificationCenter.NotificationPath
import uz.gap.messenger.dataLayer.ChattingPeerInputProvider
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ui.controllers.UserViewModel
import uz.gap.messenger.ui.fragments.ConversationFragment

/**
 * Conversation with one user: besides the messages, the header's subtitle follows the user's
 * online status ("online", "last seen ...") while the user is not typing.
 */
class GroupTargetHelper(
    target: TargetPeer,
    access: ChattingPeerInputProvider.TargetPeerInputAccess,
    fragment: ConversationFragment,
    initialMaxIncomingReadMid: Int,
    initialMaxOutgoingReadMid: Int,
) : TargetHelper(target, access, fragment, initialMaxIncomingReadMid, initialMaxOutgoingReadMid) {

    private val userViewModel = GapApplication.getInstance().of(UserViewModel::class.java)
    private var user: User? = null
    private var userUpdates: Disposable? = null

    override fun updateNotificationListeners() {
        super.updateNotificationListeners()
        // Disposing first keeps repeated refreshes from stacking subscriptions. It also leaves no
        // user subscription once the target is not a user.
        userUpdates?.dispose()
        if (getTarget().type != TargetPeer.USER) return
        // A batch without this user adds nothing. A batch with this user delivers each matching
        // entry in order.
        userUpdates = NotificationCenter.subscribeTo(NotificationPath.UsersPath())
            .concatMapIterable { users -> users.filter { it.id == getTarget().id } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onUserUpdated(it) }, { Timber.e(it, "User updates of ${getTarget()} failed") })
    }

    private fun onUserUpdated(updated: User) {
        user = updated
        // While typing, the subtitle is left alone. setTyping reads statusText, and so the stored
        // user, once typing ends.
        if (!typing) fragment.chatRootView.setSubtitle(statusText())
    }

    /**
     * Until a user update arrives this falls back to the fragment's subtitle argument.
     */
    override fun statusText(): CharSequence? = user?.let { userViewModel.getHumanFriendlyUserStatus(it) } ?: super.statusText()

    override fun destroy() {
        userUpdates?.dispose()
        super.destroy()
    }
}
