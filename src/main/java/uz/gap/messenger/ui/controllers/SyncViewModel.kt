package uz.gap.messenger.ui.controllers

import android.app.Application
import uz.gap.messenger.GapApplication
import uz.gap.messenger.connection.SocketViewModel

/**
 * Brings the account's data in line with the server after a login: records the synchronization
 * and has the contacts synchronized.
 */
class SyncViewModel(application: Application) : SocketViewModel(application) {

    /** [force] synchronizes the contacts even when they were synchronized before. */
    fun startSynchronization(force: Boolean) {
        val app = GapApplication.instance()
        app.of(AccountViewModel::class.java).markSynchronized()
        app.of(ContactsViewModel::class.java).scheduleContactSynchronization(force)
    }
}
