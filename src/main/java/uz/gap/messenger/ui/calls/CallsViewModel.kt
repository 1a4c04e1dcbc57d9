package uz.gap.messenger.ui.calls

import androidx.lifecycle.ViewModel
import uz.gap.messenger.GapApplication

/** The call screens' link to the running call. */
class CallsViewModel : ViewModel() {
    /** Invites these users into the running call. */
    fun onParticipantsAddRequested(userIds: List<Long>) {
        GapApplication.getInstance().callManager2.currentSession?.participantsAddRequested(userIds)
    }
}
