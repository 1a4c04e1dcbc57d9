package uz.gap.messenger.ui.calls

/** What CallConferenceView asks of the screen hosting it. */
interface CallController {
    /** A tile's full-screen button: show [userId] alone, or go back to all tiles. */
    fun onUserSelected(userId: Long)
}
