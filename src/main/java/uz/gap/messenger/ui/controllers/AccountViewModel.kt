package uz.gap.messenger.ui.controllers

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import uz.gap.messenger.GapApplication
import uz.gap.messenger.connection.SocketViewModel
import uz.gap.messenger.dataLayer.User

/**
 * The signed-in account: its user id and when its data was last synchronized with the server.
 */
class AccountViewModel(application: Application) : SocketViewModel(application) {

    /** [lastSynced] is the time in ms of the last finished synchronization, -1 before any. */
    data class SyncState(val lastSynced: Long)

    private val preferences = application.getSharedPreferences("account", Context.MODE_PRIVATE)
    private val state = MutableLiveData(SyncState(preferences.getLong(LAST_SYNCED, -1L)))
    val syncState: LiveData<SyncState> = state

    val userId: Long
        get() = GapApplication.instance().of(UserViewModel::class.java).currentUserId

    /** Records that the account's data was synchronized now. */
    fun markSynchronized() {
        val now = System.currentTimeMillis()
        preferences.edit().putLong(LAST_SYNCED, now).apply()
        state.postValue(SyncState(now))
    }

    companion object {
        private const val LAST_SYNCED = "lastSynced"

        /** Stores the users the server sent for the account and tells their observers. */
        fun putUsers(users: List<User>) = UserViewModel.saveUsersFromUpdates(users)
    }
}
