/*
 * Shows and drives the call manager's current group call session. attach runs on create and on
 * each new intent, and subscribes to the session's state signal and to a one-second tick. Each
 * state goes through onCallStateChanged, which updates the tiles, the accept and controls
 * visibility and the toggle buttons. It runs the ringing, connected, failed or ended hook only
 * when the resolved state changes. Button taps call the session directly, and their effect comes
 * back through the signal. lastState and lastResolved are shared by the state handler, the status
 * text and rerender.
 */
package uz.gap.messenger.ui.calls

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.call.CallGroupSession
import uz.gap.messenger.call.CallGroupSessionState
import uz.gap.messenger.call.CallState
import uz.gap.messenger.ui.controllers.UserViewModel
import java.util.concurrent.TimeUnit

/**
 * The screen of the running call: the participants' tiles (CallConferenceView), the call's state
 * or duration, accept and hang-up, mute, speaker, camera, camera switch and adding people. It
 * shows the call manager's current session and closes shortly after the call ends.
 */
class CallActivity : AppCompatActivity(), CallController, CallEventListener, CallSessionCallback {

    /**
     * Null until attach finds a session, and replaced when the call manager reports a different
     * one.
     */
    private var session: CallGroupSession? = null
    private val subscriptions = CompositeDisposable()
    private var lastState: CallGroupSessionState? = null
    /**
     * The resolved state of the previous update. The hooks run only when a new state differs from
     * it.
     */
    private var lastResolved: CallState? = null
    /**
     * The tile the user picked. Tapping the same user again clears it.
     */
    private var selectedUserId: Long? = null

    private val selfId: Long get() = GapApplication.getInstance().of(UserViewModel::class.java).currentUserId

    private lateinit var conference: CallConferenceView
    private lateinit var status: TextView
    private lateinit var controls: View
    private lateinit var accept: View
    private lateinit var mute: ImageButton
    private lateinit var speaker: ImageButton
    private lateinit var camera: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags keep the screen on, show it over the lock screen and wake the display, so a
        // call can be seen on a locked device.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        setContentView(R.layout.activity_call)
        conference = findViewById(R.id.call_conference)
        // Tile taps come back through onUserSelected.
        conference.callBack = this
        // The tiles of a group call are sized from the view's size, so a new size lays them out again.
        conference.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) conference.post { rerender() }
        }
        status = findViewById(R.id.call_status)
        controls = findViewById(R.id.call_controls)
        accept = findViewById(R.id.call_accept)
        mute = findViewById(R.id.call_mute)
        speaker = findViewById(R.id.call_speaker)
        camera = findViewById(R.id.call_camera)
        accept.setOnClickListener { onCallAccepted() }
        findViewById<View>(R.id.call_hangup).setOnClickListener { onCallDeclined() }
        mute.setOnClickListener { onMuteToggled() }
        speaker.setOnClickListener { onSpeakerToggled() }
        camera.setOnClickListener { session?.toggleCamera() }
        findViewById<View>(R.id.call_switch_camera).setOnClickListener { session?.toggleCameraSource() }
        findViewById<View>(R.id.call_add_member).setOnClickListener {
            // The add-member screen is put on the back stack, so back closes it and returns to the
            // call.
            supportFragmentManager.beginTransaction()
                .add(R.id.call_fragment_container, CallAddMemberFragment())
                .addToBackStack("addMember")
                .commit()
        }
        attach()
    }

    override fun onNewIntent(intent: android.content.Intent?) {
        super.onNewIntent(intent)
        attach()
    }

    override fun onDestroy() {
        // Disposing stops both the state updates and the timer.
        subscriptions.dispose()
        super.onDestroy()
    }

    /** The ringtone stops on a volume key; the volume changes as usual. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The key still goes to super, so the volume changes even while there is no session.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) session?.onVolumeKeyPressed()
        return super.onKeyDown(keyCode, event)
    }

    private fun attach() {
        val current = GapApplication.getInstance().callManager2.currentSession
        // With no session, the screen closes only if it never had one. A screen already showing a
        // call keeps its last state.
        if (current == null) {
            if (session == null) finish()
            return
        }
        // The same session is not subscribed twice.
        if (current === session) return
        session = current
        // clear drops the old session's subscriptions but leaves the container open for new ones,
        // which dispose would not.
        subscriptions.clear()
        subscriptions.add(current.stateSignal.subscribe({ onCallStateChanged(it, if (current.outgoing) 1 else 0) },
            { Timber.e(it, "Call state failed") }))
        // Refreshes the status every second on the main thread, so the call duration advances
        // between state updates.
        subscriptions.add(Flowable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe { showStatus() })
    }

    /** [direction] is 1 for a call this user made, 0 for one made to them. */
    override fun onCallStateChanged(state: CallGroupSessionState, direction: Int) {
        lastState = state
        val resolved = state.resolveState()
        val participants = state.participants
        conference.setAccepted(resolved == CallState.ONGOING)
        // The selected and own participants are found by user id. firstOrNull gives null when one
        // is absent, for example once the selected user has left.
        conference.setParticipants(resolved, participants.firstOrNull { it.user.id == selectedUserId },
            participants.firstOrNull { it.user.id == selfId }, participants, this)
        // Accept shows only for an incoming state on a call this user did not make.
        val incoming = direction == 0 && resolved == CallState.INCOMING
        accept.visibility = if (incoming) View.VISIBLE else View.GONE
        controls.visibility = if (incoming) View.GONE else View.VISIBLE
        mute.isActivated = state.isMute
        speaker.isActivated = state.isSpeaker
        camera.isActivated = state.isCameraEnabled
        if (resolved != lastResolved) {
            lastResolved = resolved
            when (resolved) {
                CallState.RINGING, CallState.INCOMING -> onCallRinging()
                CallState.ONGOING -> onCallConnected()
                CallState.BUSY, CallState.NO_ANSWER -> onCallFailed()
                // The else branch covers REQUESTING, REQUESTED, CONNECTING and ACCEPTING.
                CallState.ENDING, CallState.ENDED, CallState.MISSED -> onCallEnded()
                else -> Unit
            }
        }
        showStatus()
    }

    private fun showStatus() {
        // Nothing is shown until the first state arrives.
        val state = lastState ?: return
        val resolved = lastResolved ?: return
        // This when has no else, so it must name every CallState. A new value needs a branch here.
        status.text = when (resolved) {
            CallState.REQUESTING -> getString(R.string.call_status_requesting)
            CallState.REQUESTED -> getString(R.string.call_status_waiting)
            CallState.RINGING -> getString(R.string.call_status_ringing)
            CallState.INCOMING -> getString(R.string.call_status_incoming)
            CallState.ENDING, CallState.ENDED -> getString(R.string.call_status_ended)
            CallState.BUSY -> getString(R.string.call_status_busy)
            CallState.NO_ANSWER -> getString(R.string.call_status_no_answer)
            CallState.MISSED -> getString(R.string.call_status_missed)
            CallState.CONNECTING, CallState.ACCEPTING, CallState.ONGOING ->
                if (state.startTime > 0) {
                    // startTime is in epoch seconds. For example, 125 elapsed seconds show as
                    // "2:05" and 3725 as "62:05", because minutes are not split into hours.
                    val seconds = System.currentTimeMillis() / 1000 - state.startTime
                    String.format("%d:%02d", seconds / 60, seconds % 60)
                } else {
                    getString(R.string.call_status_connecting)
                }
        }
    }

    override fun onUserSelected(userId: Long) {
        selectedUserId = if (selectedUserId == userId) null else userId
        rerender()
    }

    private fun rerender() {
        // The direction is worked out from session.outgoing, the same way attach does it.
        lastState?.let { onCallStateChanged(it, if (session?.outgoing == true) 1 else 0) }
    }

    override fun onCallAccepted() {
        session?.acceptIncomingCall()
    }

    override fun onCallDeclined() {
        session?.hangupCurrentCall()
    }

    override fun onMuteToggled() {
        session?.toggleMute()
    }

    override fun onSpeakerToggled() {
        session?.toggleSpeaker()
    }

    override fun onCallRinging() {
        // While ringing, the volume keys control the ring stream. Once connected, they control the
        // voice call stream.
        volumeControlStream = android.media.AudioManager.STREAM_RING
    }

    override fun onCallConnected() {
        volumeControlStream = android.media.AudioManager.STREAM_VOICE_CALL
    }

    override fun onCallFailed() {
        // Busy and no-answer end the screen the same way a normal hang-up does.
        onCallEnded()
    }

    /** The last state stays on screen for a moment before the screen closes. */
    override fun onCallEnded() {
        accept.visibility = View.GONE
        controls.visibility = View.GONE
        // ENDING followed by ENDED posts the close twice, and the isFinishing check keeps it to a
        // single finish.
        status.postDelayed({ if (!isFinishing) finish() }, CLOSE_DELAY_MS)
    }

    private companion object {
        const val CLOSE_DELAY_MS = 1500L
    }
}
