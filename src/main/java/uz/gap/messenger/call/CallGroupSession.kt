/*
 * Runs one group call on the device. startWithSignal subscribes to a stream of CallGroupState and
 * seeds the other subjects; processStateData latches the call identifiers and starts the WebRTC
 * controller once, and processStateUpdate compares each new participant list with the last one to
 * pick tones, the ringtone, unanswered-call timers and per-peer offer, answer and ICE steps.
 * Callbacks from WebRTCController feed per-peer transmission states and video views. stateSignal
 * merges those with the call state and button flags into CallGroupSessionState for the UI. All of
 * this state is read and written on the main thread, except where the code hops to a background
 * task.
 */
package uz.gap.messenger.call

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Vibrator
import android.view.SurfaceView
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function4
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import timber.log.Timber
import java.util.concurrent.TimeUnit
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.background
import uz.gap.messenger.ext.subscribeKt
import uz.gap.messenger.ui.controllers.UserViewModel

/**
 * As a data class with only outgoing in its constructor, equals, hashCode and copy see outgoing
 * alone. outgoing picks MISSED over BUSY on hangup and allows the busy tone.
 */
data class CallGroupSession(val outgoing: Boolean) : AudioManager.OnAudioFocusChangeListener, WebRTCControllerDelegate {

    companion object {
        /**
         * Seconds before an unanswered participant ends the call; startTimeout turns 30.0 into
         * 30000 ms.
         */
        val defaultDuration: Double = 30.0

        /** Seconds an incoming call request stays answerable (CallSignals.receiveTimeout). */
        val receiveTimeout: Double get() = CallSignals.receiveTimeout

        /**
         * Exposes the companion object itself as a static field for Java callers.
         */
        @JvmField
        val COMPANION = this
    }


    /**
     * -1 means not yet known; processStateData keeps the first value it sees, and every
     * callManager2 request carries it.
     */
    var internalId = -1

    /**
     * 0 means not yet known; processStateData fills callId and accessHash once, like internalId.
     */
    var callId: Long = 0L
    var accessHash: Long = 0L

    /**
     * Created at most once by initializeController and dropped by stopTransmission; started stays
     * true, so it is not created again.
     */
    private var webRTCController: WebRTCController? = null

    private var connection: CallConnection? = null

    /**
     * Epoch seconds of the first ESTABLISHED transmission, or 0 before that; it drives duration
     * and makes shouldPlayTone refuse every tone once it is set.
     */
    private var acceptedTime: Int = 0
    private var started: Boolean = false
    /**
     * The tone now playing, or null; shouldPlayTone compares a new tone against it, and stopTone
     * clears it.
     */
    private var playingTone: CallTone? = null

    private var muted: Boolean = false
    private var speaker: Boolean = true
    private var cameraEnabled: Boolean = false
    private var frontCamera: Boolean = true
    private var hasAudioFocus: Boolean = false
    /**
     * Makes the incoming ringtone start only once per session, however many INCOMING states
     * arrive.
     */
    private var ringtoneStarted: Boolean = false
    private var audioFocusRequest: AudioFocusRequest? = null

    /**
     * The value carries no data; each emission only makes stateSignal rebuild, so it picks up the
     * current mute, speaker and camera fields.
     */
    val buttonToggles: Subject<Boolean> = BehaviorSubject.create()
    val stateData: Subject<CallGroupState> = BehaviorSubject.create()
    /**
     * Per-uid connection state reported by the WebRTC controller, pushed by
     * updateTransmissionState.
     */
    private val transmissionStates: Subject<Map<Long, CallTransmissionState>> = BehaviorSubject.create()
    private val videoViews: Subject<Map<Long, SurfaceView>> = BehaviorSubject.create<Map<Long, SurfaceView>>()

    private val audioManager: AudioManager? = GapApplication.getInstance()
        .getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    /**
     * One running unanswered-call timer per uid; a present key stops processStateUpdate from
     * starting a second timer for that uid.
     */
    private var timeoutDisposables: HashMap<Long, Disposable> = HashMap()
    private var vibrator: Vibrator? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Vibration pattern: no delay, 1000 ms on, 1000 ms off, repeated from index 0 until cancel.
     */
    private var vibratorPattern: LongArray = longArrayOf(0, 1000, 1000)

    /**
     * The participant list from the last processed state; it is the base for diffing and for
     * callState.
     */
    private var currentParticipants: List<CallParticipantData> = listOf()
    /**
     * The last non-null handshake data per peer, so each offer, answer or first candidate is acted
     * on only when it first appears.
     */
    private var currentHandshakeDatas: HashMap<Long, CallGroupHandshakeData> = HashMap()

    private var currentTransmissionStates: MutableMap<Long, CallTransmissionState> = HashMap()

    private val callHasStarted: Boolean
        get() = acceptedTime > 0

    /**
     * Whole seconds since the first established connection; for example, accepted at 1000 and now
     * 1075 gives 75. It is 0 before any connection.
     */
    val duration: Int
        get() {
            return if (acceptedTime > 0) {
                val currentTime = (System.currentTimeMillis() / 1000).toInt()
                currentTime - acceptedTime
            } else {
                0
            }
        }

    /**
     * Each read builds a new Flowable. combineLatest emits nothing until all four subjects have a
     * value, so startWithSignal and at least one posted state must come first.
     */
    val stateSignal: Flowable<CallGroupSessionState>
        get() {
            return Flowable.combineLatest<CallGroupState, Map<Long, CallTransmissionState>, Map<Long, SurfaceView>, Boolean, CallGroupSessionState>(
                stateData.toFlowable(BackpressureStrategy.LATEST),
                transmissionStates.toFlowable(BackpressureStrategy.LATEST),
                videoViews.toFlowable(BackpressureStrategy.LATEST),
                buttonToggles.toFlowable(BackpressureStrategy.LATEST),
                Function4 {
                        // The button flag is ignored; its emission only triggers a rebuild.
                        state: CallGroupState,
                        transmissions: Map<Long, CallTransmissionState>,
                        views: Map<Long, SurfaceView>,
                        _: Boolean ->
                    CallGroupSessionState(
                        // An ended call (no one left in it) shows who was in it, and how it ended.
                        state.participants.ifEmpty { state.discardedParticipants }.sortedBy { it.invitedDate }
                            .map {
                                // Waits for the stored user of each participant, on every
                                // emission.
                                val user: User = MessagesStorage.instance.getUser(it.uid).blockingGet()
                                // Peers with no reported connection yet show INITIALIZING; a peer
                                // without a video view gets null.
                                CallParticipant(
                                    user,
                                    it.invitedBy, it.invitedDate, it.state,
                                    transmissions[it.uid] ?: CallTransmissionState.INITIALIZING, views[it.uid])
                            },
                        acceptedTime, muted, speaker, cameraEnabled, frontCamera
                    )}
            ).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
        }

    /**
     * Ends the call from this device. It waits up to 500 ms for a known state, and if none comes,
     * the timeout error path discards with HANGUP.
     */
    fun hangupCurrentCall() {
        val discard: (CallDiscardReason) -> Unit = { reason ->
            discardCallFor(
                GapApplication.getInstance().of(UserViewModel::class.java).currentUserId, reason
            )
        }
        // On a BehaviorSubject, take(1) delivers the latest state at once if one was posted.
        stateData
            .take(1)
            .timeout(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .toFlowable(BackpressureStrategy.LATEST).subscribeKt(
                Consumer<CallGroupState> {
                    // If the call is ONGOING the reason is HANGUP; otherwise an outgoing call
                    // counts as MISSED and an incoming one as BUSY.
                    val maybeMissedOrBusy = if (outgoing) CallDiscardReason.MISSED else CallDiscardReason.BUSY
                    val reason =
                        if (callState() == CallGroupParticipantState.ONGOING) CallDiscardReason.HANGUP
                        else maybeMissedOrBusy
                    discard(reason)
                },
                Consumer<Throwable> { discard(CallDiscardReason.HANGUP) })
        // Runs right after subscribing, so the service stop does not wait for the discard above.
        GapApplication.getInstance().stopService(
            Intent(GapApplication.getInstance(), CallService::class.java))
    }

    /**
     * Routes audio to the speaker, silences the ringtone and vibration, then asks the call manager
     * to accept.
     */
    fun acceptIncomingCall() {
        setSpeaker(true)
        stopTone()
        GapApplication.getInstance().callManager2.acceptCall(internalId)
    }

    /**
     * A volume key only silences the ringing while this user is being called.
     */
    fun onVolumeKeyPressed() {
        if (callState() == CallGroupParticipantState.INCOMING) {
            stopTone()
        }
    }

    fun toggleMute() = setMuted(!muted)

    fun toggleCamera() = setCameraEnabled(!cameraEnabled)

    fun toggleSpeaker() = setSpeaker(!speaker)

    fun toggleCameraSource() = setFrontCamera(!frontCamera)

    /**
     * With no controller yet, only the flag and the UI change.
     */
    private fun setMuted(isMuted: Boolean) {
        muted = isMuted
        webRTCController?.setMuted(isMuted)
        updateButtonToggles()
    }

    private fun setSpeaker(isSpeaker: Boolean) {
        speaker = isSpeaker
        setAudioOutput(isSpeaker)
        updateButtonToggles()
    }

    private fun setCameraEnabled(isCameraEnabled: Boolean) {
        cameraEnabled = isCameraEnabled
        webRTCController?.setCameraActive(isCameraEnabled)
        updateButtonToggles()
    }

    private fun setFrontCamera(isFrontCamera: Boolean) {
        frontCamera = isFrontCamera
        webRTCController?.setFrontCamera(isFrontCamera)
        updateButtonToggles()
    }

    private fun updateButtonToggles() {
        buttonToggles.onNext(true)
    }

    /**
     * Seeds the transmission, video and button subjects so that stateSignal can emit once
     * stateData gets its first value.
     */
    fun startWithSignal(signal: Flowable<CallGroupState>) {
        setCallSignal(signal)
        transmissionStates.onNext(emptyMap())
        videoViews.onNext(emptyMap())
        // The sound goes where the speaker button says from the start.
        setAudioOutput(speaker)
        buttonToggles.onNext(true)
    }

    /**
     * The subscription is not stored; it lasts as long as the signal stream.
     */
    private fun setCallSignal(signal: Flowable<CallGroupState>) {
        signal
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeKt(Consumer { processStateData(it) })
    }

    /**
     * Identifiers and the connection latch from the first state that carries them, and later
     * states never overwrite them.
     */
    private fun processStateData(c: CallGroupState) {
        // Each of these sentinel checks (-1, 0, null) lets only the first state set the value.
        if (this.internalId == -1) {
            this.internalId = c.internalId
        }
        if (this.callId == 0L) {
            this.callId = c.callId
        }
        if (this.accessHash == 0L) {
            this.accessHash = c.accessHash
        }
        if (this.connection == null) {
            this.connection = c.connection
        }
        // Called for every state, but the controller starts only on the first state whose
        // connection is known.
        initializeController()
        val stateUpdated = processStateUpdate(c)
        Timber.d("Posting stateData $stateUpdated, state = ${callState()}")
        // States that processStateUpdate reports as unchanged are not posted, so stateData and
        // stateSignal skip them.
        if (stateUpdated) {
            stateData.onNext(c)
        }
    }

    /**
     * Diffs the new participants against the last list by uid, drives tones, timers and
     * handshakes, and returns whether the UI needs a new state.
     */
    private fun processStateUpdate(c: CallGroupState): Boolean {
        val oldState = currentParticipants
        currentParticipants = c.participants
        val newKeys = c.participants.map { it.uid }.toSet()
        val oldKeys = oldState.map { it.uid }.toSet()
        val addedKeys = newKeys - oldKeys
        val removedKeys = oldKeys - newKeys
        // Peers that left have their controller-side timeouts cancelled.
        for (key in removedKeys) {
            webRTCController?.cancelTimeout(key)
        }
        // currentParticipants was just replaced, so callState sees the new list; discarded
        // participants join it so an emptied call still reports how it ended.
        val currentCallState = callState(c.discardedParticipants)
        // Terminal call states always count as a change, so every ending state is posted.
        var hasStateChanged = addedKeys.isNotEmpty() || removedKeys.isNotEmpty() ||
                currentCallState == CallGroupParticipantState.ENDING ||
                currentCallState == CallGroupParticipantState.ENDED ||
                currentCallState == CallGroupParticipantState.MISSED ||
                currentCallState == CallGroupParticipantState.NO_ANSWER ||
                currentCallState == CallGroupParticipantState.BUSY
        val currentUserId = GapApplication.getInstance().of(UserViewModel::class.java).currentUserId
        // selfIndex is -1 when this user is not listed. Then every peer has a higher index and
        // this side offers to all of them. selfParticipantState then falls back to RINGING.
        val selfIndex = c.participants.indexOfFirst { it.uid == currentUserId }
        val selfParticipantState = c.participants.firstOrNull { it.uid == currentUserId }?.state
            ?: CallGroupParticipantState.RINGING
        Timber.d("CallStateUpdated $currentCallState")
        when (currentCallState) {
            // We need to play proper tone
            CallGroupParticipantState.RINGING ->
                playToneFor(CallTone.RINGBACK)

            CallGroupParticipantState.CONNECTING ->
                playToneFor(CallTone.CONNECTING)

            // The ringtone starts on the first INCOMING state only.
            CallGroupParticipantState.INCOMING ->
                if (!ringtoneStarted) {
                    ringtoneStarted = true
                    playRingtone()
                }

            // A finished call stops any tone, resets the audio mode and tears down the controller,
            // then may play a busy or ended tone. After a connection, shouldPlayTone refuses both
            // tones.
            CallGroupParticipantState.BUSY, CallGroupParticipantState.ENDING, CallGroupParticipantState.ENDED,
            CallGroupParticipantState.MISSED, CallGroupParticipantState.NO_ANSWER -> {
                stopTone()
                setAudioMode(AudioManager.MODE_NORMAL)
                stopTransmission()
                if (outgoing && (currentCallState == CallGroupParticipantState.BUSY || currentCallState == CallGroupParticipantState.NO_ANSWER)) {
                    playToneFor(CallTone.BUSY)
                } else if (currentCallState == CallGroupParticipantState.ENDING || currentCallState == CallGroupParticipantState.ENDED) {
                    playToneFor(CallTone.ENDED)
                }
                // With no tone playing, focus is released now; a finite tone releases it from its
                // completion listener.
                if (playingTone == null) {
                    abandonAudioFocus()
                }
            }

            else -> Unit
        }
        val participantCount = c.participants.size
        var index = 0
        while (index < participantCount) {
            val newParticipant = c.participants[index]
            // Is some parameter of participant has changed
            val oldParticipant = oldState.firstOrNull { it.uid == newParticipant.uid }
            // A participant not in the old list always counts as changed, since null never equals
            // a state.
            if (oldParticipant?.state != newParticipant.state) {
                hasStateChanged = true
            }
            // States ordered at or below INCOMING mean not yet answered; each such uid gets one
            // timer.
            if (newParticipant.state <= CallGroupParticipantState.INCOMING && !timeoutDisposables.containsKey(newParticipant.uid)) {
                startTimeout(newParticipant.uid)
            }
            // If the participant we changed is self
            if (newParticipant.uid == currentUserId) {
                val unfilteredOldList = oldState.filter { it.uid != currentUserId }
                val oldList = unfilteredOldList
                // participants might be the same thing as c.participants but without self
                val newList = c.participants.filter { it.uid != currentUserId }
                processParticipantsUpdate(newParticipant, oldList, newList)
            } else if (newParticipant.state == CallGroupParticipantState.ONGOING && selfParticipantState == CallGroupParticipantState.ONGOING) {
                // Participants listed after self are the ones we send an offer to
                updateHandshakeWithPeer(newParticipant, c.handshakeDatas[newParticipant.uid], index > selfIndex)
            }
            ++index
        }
        return hasStateChanged
    }

    /**
     * A participant still being called (or this user, being called) after defaultDuration seconds
     * ends a call that no one has answered yet: it is discarded as MISSED_TIMEOUT. The timer runs
     * on the main thread, where the states are processed.
     */
    private fun startTimeout(uid: Long) {
        // The timer fires on the main thread and removes its own entry first.
        timeoutDisposables[uid] = Completable.timer((defaultDuration * 1000).toLong(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                timeoutDisposables.remove(uid)
                // Reads callState when the timer fires, so a call that has moved past INCOMING by
                // then is left alone.
                if (callState() <= CallGroupParticipantState.INCOMING) {
                    discardCallFor(GapApplication.getInstance().of(UserViewModel::class.java).currentUserId, CallDiscardReason.MISSED_TIMEOUT)
                }
            }
    }

    fun participantsAddRequested(uids: List<Long>) {
        GapApplication.getInstance().callManager2.requestParticipants(internalId, uids)
    }

    /**
     * -1 loops until stopped and 0 plays nothing. n replays n more times in playTone, so BUSY (3)
     * plays four times and ENDED (1) twice.
     */
    private fun loopsForTone(tone: CallTone): Int {
        return when (tone) {
            CallTone.UNDEFINED -> 0
            CallTone.RINGBACK, CallTone.CONNECTING -> -1
            CallTone.BUSY -> 3
            CallTone.FAILED, CallTone.ENDED -> 1
        }
    }

    /**
     * Once the call has connected, no tone plays. Otherwise a tone starts only if it is later in
     * CallTone's declaration order than the current one (nothing playing counts as UNDEFINED), so
     * repeating the same tone does not restart it.
     */
    private fun shouldPlayTone(tone: CallTone): Boolean {
        if (callHasStarted) {
            return false
        }
        return tone > (playingTone ?: CallTone.UNDEFINED)
    }

    private fun playToneFor(tone: CallTone) {
        if (shouldPlayTone(tone)) {
            Timber.d("Playing tone = $tone")
            playTone(pathForTone(tone), loopsForTone(tone))
            playingTone = tone
        }
    }

    /**
     * CONNECTING and UNDEFINED both fall to the connecting sound.
     */
    private fun pathForTone(callTone: CallTone): Int {
        return when (callTone) {
            CallTone.RINGBACK -> R.raw.ringback
            CallTone.ENDED -> R.raw.end
            CallTone.FAILED -> R.raw.failed
            CallTone.BUSY -> R.raw.busy
            else -> R.raw.connecting
        }
    }

    /**
     * In normal ringer mode it plays the default ringtone on the speaker and vibrates; in vibrate
     * mode it only vibrates; in silent mode it does neither. It neither sets playingTone nor asks
     * for audio focus.
     */
    private fun playRingtone() {
        stopTone()
        val app = GapApplication.getInstance()
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        this.vibrator = vibrator
        try {
            if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                val ringtone = RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_RINGTONE)
                setSpeaker(true)
                // The old player is released before a new one takes its place.
                mediaPlayer?.release()
                mediaPlayer = MediaPlayer.create(app, ringtone)
                mediaPlayer?.start()
                if (vibrator?.hasVibrator() == true) {
                    vibrator.vibrate(vibratorPattern, 0)
                }
            } else if (audioManager.ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                vibrator?.vibrate(vibratorPattern, 0)
            }
        } catch (e: Exception) {
            Timber.e("Error while trying to playAudio ringtone")
        }
    }

    /**
     * Clearing playingTone lets the next tone pass shouldPlayTone; cancel ends the repeating
     * vibration.
     */
    private fun stopTone() {
        mediaPlayer?.release()
        playingTone = null
        vibrator?.cancel()
        vibrator = null
    }

    /**
     * The delegate is cleared before stop, so this session is no longer the delegate when the
     * controller stops.
     */
    private fun stopTransmission() {
        webRTCController?.setDelegate(null)
        webRTCController?.stop()
        webRTCController = null
    }

    /**
     * Starts the controller with the connection's ICE servers, at most once per session.
     */
    private fun initializeController() {
        val connection = this.connection
        if (!started && connection != null) {
            webRTCController = WebRTCController(connection.configuration.iceServers, true)
            webRTCController?.setDelegate(this)
            webRTCController?.start()
            started = true
        }
    }

    /**
     * This user's own ENDING, ENDED or INCOMING state wins. Otherwise the result is the
     * highest-ordinal state among the other participants and the discarded ones. An empty list
     * gives ENDED.
     */
    fun callState(discardedParticipants: List<CallParticipantData> = listOf()): CallGroupParticipantState {
        val currentUserId = GapApplication.getInstance().of(UserViewModel::class.java).currentUserId
        val selfParticipant = currentParticipants.firstOrNull { (it.uid == currentUserId && (it.state == CallGroupParticipantState.ENDING || it.state == CallGroupParticipantState.ENDED || it.state == CallGroupParticipantState.INCOMING)) }
        if (selfParticipant != null) {
            return selfParticipant.state
        }
        return (currentParticipants + discardedParticipants).filter { (it.uid != currentUserId) }
            .maxByOrNull { it.state.ordinal }?.state
            ?: CallGroupParticipantState.ENDED
    }

    /**
     * Only this user's ACCEPTING state does anything: it cancels this user's unanswered timer and
     * silences the ringing.
     */
    private fun processParticipantsUpdate(p: CallParticipantData,
                                          oldParticipants: List<CallParticipantData>,
                                          participants: List<CallParticipantData>) {
        val state = p.state
        when (state) {
            CallGroupParticipantState.ACCEPTING -> {
                cancelTimeout(p.uid)
                stopTone()
            }

            else -> Unit
        }
    }


    /**
     * Compares the peer's new handshake data with the stored copy and acts on what newly appeared.
     * As offerer it creates an offer and takes an answer; as receiver it answers an offer. Until
     * an offer shows up in the data, each processed state calls createOffer again.
     */
    private fun updateHandshakeWithPeer(d: CallParticipantData, handshakeData: CallGroupHandshakeData?, isMyData: Boolean) {
        val currentHandshake = currentHandshakeDatas[d.uid]
        Timber.d("UpdateHandshake ${d.uid}, updatedHandshake=$handshakeData, currentHandshake=$currentHandshake, initiator=$isMyData")
        val currentOffer: CallGroupOffer? = currentHandshake?.offer
        val newOffer: CallGroupOffer? = handshakeData?.offer
        val currentAnswer: CallGroupAnswer? = currentHandshake?.answer
        val newAnswer: CallGroupAnswer? = handshakeData?.answer
        // Only the first candidate of each ICE set is compared and forwarded.
        val currentCandidate: CallGroupIceCandidatesHandshakeCandidate? = currentHandshake?.ice?.candidates?.firstOrNull()
        val newCandidate: CallGroupIceCandidatesHandshakeCandidate? = handshakeData?.ice?.candidates?.firstOrNull()
        if (newCandidate != null && currentCandidate != newCandidate) {
            webRTCController?.onIceCandidateReceived(
                d.uid, newCandidate.id, newCandidate.label, newCandidate.candidate
            )
        }
        if (currentOffer == null && newOffer == null && isMyData) {
            webRTCController?.createOffer(
                d.uid,
                { sdp: String ->
                    Timber.d("Sending offer")
                    // The generated SDP goes back through the call manager; the error callback
                    // does nothing.
                    GapApplication.getInstance().callManager2.sendOffer(
                        internalId, d.uid, CallGroupOffer(sdp)
                    )
                },
                {}
            )
        }
        if (currentOffer == null && newOffer != null && !isMyData) {
            webRTCController?.onOfferReceived(d.uid, newOffer.offer, { sdp: String ->
                Timber.d("Sending answer")
                GapApplication.getInstance().callManager2.sendAnswer(
                    internalId, d.uid, CallGroupAnswer(sdp)
                )
            }, {})
        }
        if (currentAnswer == null && newAnswer != null && isMyData) {
            Timber.d("Answer received and sending it to controller")
            webRTCController?.onAnswerReceived(d.uid, newAnswer.answer)
        }
        // Missing data does not erase what was stored, so earlier steps are not replayed.
        if (handshakeData != null) {
            currentHandshakeDatas[d.uid] = handshakeData
        }
    }

    /**
     * Disposing stops the timer before it fires; an unknown uid does nothing.
     */
    private fun cancelTimeout(uid: Long) {
        timeoutDisposables.remove(uid)?.dispose()
    }

    /**
     * Each local ICE candidate is sent on its own to that peer, off the main thread.
     */
    override fun onSessionInfo(uid: Long, id: String, label: Int, candidate: String) {
        background {
            val candidates = CallGroupIceCandidatesHandshake(listOf(CallGroupIceCandidatesHandshakeCandidate(id, label, candidate)))
            Timber.d("Sending ice candidates = $candidate")
            GapApplication.getInstance().callManager2.sendIceCandidates(
                internalId, uid, candidates
            )
        }
    }

    /**
     * Hops to the main thread, where transmission states and tones are kept. DISCONNECTED and
     * FAILED both map to FAILED.
     */
    override fun onConnectionStateChanged(uid: Long, state: WebRTCConnectionState) {
        AndroidSchedulers.mainThread().scheduleDirect {
            val transmissionState = when (state) {
                WebRTCConnectionState.INITIALIZING -> CallTransmissionState.INITIALIZING
                WebRTCConnectionState.CONNECTING -> CallTransmissionState.CONNECTING
                WebRTCConnectionState.ESTABLISHED -> CallTransmissionState.ESTABLISHED
                WebRTCConnectionState.DISCONNECTED, WebRTCConnectionState.FAILED -> CallTransmissionState.FAILED
            }
            updateTransmissionState(uid, transmissionState)
        }
    }

    /**
     * Copies the map so that later changes by the controller do not alter the emitted value.
     */
    override fun onVideoViewsChanged(views: Map<Long, SurfaceView>) {
        background {
            Timber.d("VideoViews changed $views")
            this.videoViews.onNext(HashMap(views))
        }
    }

    /**
     * Duplicate states are ignored. The first ESTABLISHED state stamps acceptedTime. The map is
     * emitted before pruning, so it may still hold uids that left. The pruned copy then replaces
     * the field.
     */
    private fun updateTransmissionState(uid: Long, state: CallTransmissionState) {
        val oldState = this.currentTransmissionStates[uid]
        Timber.d("Update Transmission state: $oldState ~> $state")
        if (oldState == state) {
            return
        }
        currentTransmissionStates[uid] = state
        if (state == CallTransmissionState.ESTABLISHED && this.acceptedTime == 0) {
            acceptedTime = (System.currentTimeMillis() / 1000).toInt()
        }
        transmissionStates.onNext(currentTransmissionStates)
        // Make sure only currently participating users have this
        val updatedTransmissionStates: MutableMap<Long, CallTransmissionState> = LinkedHashMap<Long, CallTransmissionState>()
        for (entry in currentTransmissionStates) {
            if (currentParticipants.any { it.uid == entry.key}) {
                updatedTransmissionStates[entry.key] = entry.value
            }
        }
        currentTransmissionStates = updatedTransmissionStates.toMutableMap()

        // CONNECTING plays the connecting tone. ESTABLISHED stops tones and reapplies the speaker
        // choice. FAILED plays the ended tone, which shouldPlayTone refuses once a connection was
        // made.
        when (state) {
            CallTransmissionState.CONNECTING -> playToneFor(CallTone.CONNECTING)
            CallTransmissionState.ESTABLISHED -> {
                stopTone()
                setAudioOutput(speaker)
            }
            CallTransmissionState.FAILED -> playToneFor(CallTone.ENDED)
            else -> { /*No op*/ }
        }
    }

    private fun setAudioMode(mode: Int)  {
        (GapApplication.getInstance().getSystemService(Context.AUDIO_SERVICE) as? AudioManager)
            ?.setMode(mode)
    }

    /**
     * Plays only when focus is granted; loops follows loopsForTone.
     */
    private fun playTone(res: Int, loops: Int) {
        val hasFocus = requestAudioFocus()
        if (hasFocus) {
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer.create(GapApplication.getInstance(), res)
            when (loops) {
                -1 -> {
                    mediaPlayer?.isLooping = true
                    mediaPlayer?.start()
                }
                0 -> { }
                else -> {
                    mediaPlayer?.isLooping = false
                    var counter = 0
                    // Each completion replays from the start until counter reaches loops, and the
                    // final completion releases focus.
                    mediaPlayer?.setOnCompletionListener { player ->
                        if (counter < loops) {
                            counter++
                            player.seekTo(0)
                            player.start()
                        } else {
                            abandonAudioFocus()
                        }
                    }
                    mediaPlayer?.start()
                }
            }
        } else {
            Timber.e("Cant get audio focus for call")
        }
    }

    /**
     * On API 26 and later, asks for focus as voice-communication speech, keeping the request so
     * that abandonAudioFocus can release it; older versions ask on the ring stream. Only GRANTED
     * counts, so a delayed grant returns false and the tone is skipped.
     */
    private fun requestAudioFocus(): Boolean {
        val audioManager = (GapApplication.getInstance().getSystemService(Context.AUDIO_SERVICE)) as AudioManager
        if (Build.VERSION.SDK_INT >= 26) {
            val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            val builder = AudioAttributes.Builder()
            builder.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            request.setAudioAttributes(builder.build())
            request.setAcceptsDelayedFocusGain(true)
            request.setOnAudioFocusChangeListener(this)
            val focusRequest = request.build()
            audioFocusRequest = focusRequest
            val focusResult = audioManager.requestAudioFocus(focusRequest)
            val syncObj = Any()
            return synchronized(syncObj) {
                hasAudioFocus = focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                hasAudioFocus
            }
        } else {
            hasAudioFocus = audioManager.requestAudioFocus(
                this, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN
            ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        }
        return hasAudioFocus
    }

    /**
     * Releases focus the same way it was requested for this API level.
     */
    private fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= 26) {
            audioFocusRequest?.let { audioManager?.abandonAudioFocusRequest(it) }
            audioFocusRequest = null
        } else {
            audioManager?.abandonAudioFocus(this)
        }
        hasAudioFocus = false
    }

    /**
     * The speaker uses MODE_NORMAL with speakerphone on, and the earpiece uses
     * MODE_IN_COMMUNICATION with speakerphone off. Bluetooth SCO is turned off either way.
     */
    private fun setAudioOutput(useSpeaker: Boolean) {
        val audioManager = audioManager
        if (useSpeaker) {
            audioManager?.mode = AudioManager.MODE_NORMAL
            audioManager?.stopBluetoothSco()
            audioManager?.setBluetoothScoOn(false)
            audioManager?.isSpeakerphoneOn = true
        } else {
            audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager?.stopBluetoothSco()
            audioManager?.setBluetoothScoOn(false)
            audioManager?.isSpeakerphoneOn = false
        }
    }

    /**
     * Does nothing unless uid is this user. It resets output to the speaker, silences tones and
     * reports the reason with duration, which is 0 if the call never connected.
     */
    private fun discardCallFor(uid: Long, reason: CallDiscardReason) {
        val isSelf = uid == GapApplication.getInstance().of(UserViewModel::class.java).currentUserId
        Timber.v("Discarding call with reason: $reason, uid=$uid")
        if (isSelf) {
            setAudioOutput(true)
            stopTone()
            GapApplication.getInstance().callManager2.discardCall(
                internalId, reason, duration
            )
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {

    }
}
