package uz.gap.messenger.connection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import timber.log.Timber
import uz.gap.messenger.GapApplication
import uz.gap.messenger.connection.updates.UpdatesCenter
import uz.gap.messenger.ui.controllers.UserViewModel
import java.util.concurrent.atomic.AtomicReference

/**
 * The app-wide link state: follows the data-centre connection's status, hands its pushed updates
 * to [UpdatesCenter], and catches up with the server (a difference fetch) each time the link comes
 * back while an account is signed in.
 */
object ConnectionService {

    enum class ConnectionState {
        OFFLINE, CONNECTING, UPDATING, RACE_CONDITION_UPDATE, ONLINE;

        val isOnline: Boolean get() = this == ONLINE
    }

    private val liveState = MutableLiveData(ConnectionState.OFFLINE)
    private val liveNetwork = MutableLiveData(true)

    val state: LiveData<ConnectionState> get() = liveState

    val connectionState: LiveData<ConnectionState> get() = liveState

    val networkAvailable: LiveData<Boolean> get() = liveNetwork

    /** The current state, readable and settable from any thread; each change reaches [state]. */
    val stateHolder = StateHolder()

    class StateHolder {
        private val current = AtomicReference(ConnectionState.OFFLINE)

        fun get(): ConnectionState = current.get()

        fun set(state: ConnectionState) {
            if (current.getAndSet(state) != state) {
                Timber.d("Connection state: $state")
                liveState.postValue(state)
            }
        }
    }

    private val statusObserver = Observer<LiveConnection.ConnectionStatus> { status ->
        liveNetwork.value = status.isNetworkAvailable
        if (!status.isConnected) {
            stateHolder.set(if (status.isNetworkAvailable) ConnectionState.CONNECTING else ConnectionState.OFFLINE)
        } else if (GapApplication.getDataCenterConnection().of(UserViewModel::class.java).hasAuthorized) {
            GapApplication.getDataCenterConnection().of(TimelineManager::class.java).handleNextTimelineDifference(false)
        } else {
            stateHolder.set(ConnectionState.ONLINE)
        }
    }

    /** Starts following [connection]: its updates go to UpdatesCenter and the client runs. Main thread. */
    fun start(connection: LiveConnection) {
        // UpdatesCenter builds its handlers (and their view models) on first use, here on the main thread.
        val center = UpdatesCenter
        connection.setUpdateListener(UpdateListenerAdapter(center::post))
        if (!connection.hasObservers()) {
            stateHolder.set(ConnectionState.CONNECTING)
            connection.observeForever(statusObserver)
        }
    }

    /** Stops following [connection]; without observers the client pauses. Main thread. */
    fun stop(connection: LiveConnection) {
        connection.removeObserver(statusObserver)
        connection.clearUpdateListener()
        stateHolder.set(ConnectionState.OFFLINE)
    }
}
