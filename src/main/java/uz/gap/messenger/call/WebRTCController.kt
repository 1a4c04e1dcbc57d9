/*
 * Wraps the WebRTC library for one call: start() builds the factory and the local tracks, peer()
 * makes a connection for a uid the first time a signalling step needs it, and stop() releases all
 * of it and leaves the controller ready for start() again. Every public entry point holds the
 * controller's lock. Callbacks that arrive on other threads (SDP observers, the timeout timer,
 * posted view work) take the lock again before they touch the peer, timeout or surface maps. Views
 * are only created, mirrored and released on the main thread. Before start() or after stop() the
 * signalling steps find no factory and do nothing.
 */
package uz.gap.messenger.call

import android.os.Handler
import android.os.Looper
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack
import timber.log.Timber
import uz.gap.messenger.GapApplication
import uz.gap.messenger.ui.controllers.UserViewModel
import java.util.concurrent.TimeUnit

/**
 * The media side of one call: a PeerConnection per peer uid, all sending the same local tracks
 * (the microphone when [sendAudio], and a camera track that stays off until the camera is turned
 * on). The session drives the offer/answer/ICE steps; the delegate hears of new local ICE
 * candidates, of each peer's connection state and of the video surfaces (the remote ones, and
 * this user's own while the camera is on). A peer not connected within
 * CallGroupSession.defaultDuration seconds is reported FAILED.
 */
class WebRTCController(iceServers: List<CallConnection.IceServer>, private val sendAudio: Boolean) {

    /**
     * remoteDescriptionSet decides whether a received candidate goes straight to the connection or
     * waits in pendingCandidates. offerCreated limits createOffer to one attempt per peer.
     */
    private class Peer(val connection: PeerConnection) {
        var remoteDescriptionSet = false
        var offerCreated = false
        val pendingCandidates = ArrayList<IceCandidate>()
    }

    private val app = GapApplication.getInstance()
    private val selfId = app.of(UserViewModel::class.java).currentUserId
    private val mainThread = Handler(Looper.getMainLooper())
    /**
     * Converted once, at construction. Only credentialed TURN entries carry a username and
     * password; every other server is given by its url alone.
     */
    private val rtcIceServers = iceServers.map {
        when (it) {
            is CallConnection.IceServer.TurnServerWithCredentials ->
                PeerConnection.IceServer.builder(it.url).setUsername(it.login).setPassword(it.password).createIceServer()
            else -> PeerConnection.IceServer.builder(it.url).createIceServer()
        }
    }

    private var delegate: WebRTCControllerDelegate? = null
    private var eglBase: EglBase? = null
    private var factory: PeerConnectionFactory? = null
    private var audioSource: org.webrtc.AudioSource? = null
    private var audioTrack: org.webrtc.AudioTrack? = null
    private var videoSource: org.webrtc.VideoSource? = null
    private var videoTrack: VideoTrack? = null
    private var capturer: CameraVideoCapturer? = null
    private var captureHelper: SurfaceTextureHelper? = null
    private val peers = HashMap<Long, Peer>()
    private val timeouts = HashMap<Long, Disposable>()
    /**
     * Holds a renderer per remote uid, plus one under selfId for this user's own preview while the
     * camera is on.
     */
    private val surfaces = LinkedHashMap<Long, SurfaceViewRenderer>()
    /**
     * These three are kept even before start(), so start() can apply a mute or camera request that
     * came earlier.
     */
    private var muted = false
    private var cameraActive = false
    private var frontCamera = true

    fun setDelegate(delegate: WebRTCControllerDelegate?) {
        this.delegate = delegate
    }

    @Synchronized
    fun start() {
        // A second start() while running does nothing.
        if (factory != null) return
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(app).createInitializationOptions())
        eglBase = EglBase.create()
        val factory = PeerConnectionFactory.builder().createPeerConnectionFactory()
        this.factory = factory
        if (sendAudio) {
            audioSource = factory.createAudioSource(MediaConstraints())
            audioTrack = factory.createAudioTrack(AUDIO_TRACK, audioSource).apply { setEnabled(!muted) }
        }
        videoSource = factory.createVideoSource(false)
        // The video track always exists, so every peer carries it from creation; turning the
        // camera on only enables it and starts capture.
        videoTrack = factory.createVideoTrack(VIDEO_TRACK, videoSource).apply { setEnabled(false) }
        if (cameraActive) setCameraActive(true)
    }

    @Synchronized
    fun stop() {
        // Timers are disposed first, so no FAILED report fires for peers being torn down.
        timeouts.values.forEach { it.dispose() }
        timeouts.clear()
        peers.values.forEach { it.connection.dispose() }
        peers.clear()
        capturer?.stopCapture()
        capturer?.dispose()
        capturer = null
        captureHelper?.dispose()
        captureHelper = null
        audioTrack?.dispose()
        videoTrack?.dispose()
        audioSource?.dispose()
        videoSource?.dispose()
        audioSource = null
        audioTrack = null
        videoSource = null
        videoTrack = null
        // The renderers are snapshotted because the map is cleared now, while their release must
        // wait for the main thread.
        val renderers = surfaces.values.toList()
        surfaces.clear()
        mainThread.post { renderers.forEach { it.release() } }
        // The factory goes after the connections, tracks and sources it created.
        factory?.dispose()
        factory = null
        eglBase?.release()
        eglBase = null
    }

    @Synchronized
    fun setMuted(muted: Boolean) {
        this.muted = muted
        audioTrack?.setEnabled(!muted)
    }

    @Synchronized
    fun setCameraActive(active: Boolean) {
        cameraActive = active
        val track = videoTrack ?: return
        if (active) {
            // After the camera is turned off the capturer is only stopped, so it is reused here.
            // With no camera at all this returns and cameraActive stays true.
            val capturer = capturer ?: openCamera() ?: return
            // Captures at 640x480 and 30 frames per second.
            capturer.startCapture(640, 480, 30)
            track.setEnabled(true)
            showSurface(selfId, track, frontCamera)
        } else {
            capturer?.stopCapture()
            track.setEnabled(false)
            removeSurface(selfId)
        }
    }

    @Synchronized
    fun setFrontCamera(front: Boolean) {
        // switchCamera toggles between cameras, so it must only run on a real change to keep
        // frontCamera matching the capturer.
        if (front == frontCamera) return
        frontCamera = front
        capturer?.switchCamera(null)
        surfaces[selfId]?.let { renderer -> mainThread.post { renderer.setMirror(front) } }
    }

    /** Stops waiting for the connection with [uid]: no FAILED comes for it from the timeout. */
    @Synchronized
    fun cancelTimeout(uid: Long) {
        timeouts.remove(uid)?.dispose()
    }

    /** Candidates that come before the peer's description wait until it is set. */
    @Synchronized
    fun onIceCandidateReceived(uid: Long, id: String, label: Int, candidate: String) {
        // peer() may create the connection and start its timeout here, when a candidate arrives
        // before any offer or answer.
        val peer = peer(uid) ?: return
        val iceCandidate = IceCandidate(id, label, candidate)
        if (peer.remoteDescriptionSet) peer.connection.addIceCandidate(iceCandidate) else peer.pendingCandidates.add(iceCandidate)
    }

    /** Makes the offer for [uid] once; [onSdp] gets its SDP text to send. */
    @Synchronized
    fun createOffer(uid: Long, onSdp: (String) -> Unit, onError: (String) -> Unit) {
        val peer = peer(uid) ?: return
        if (peer.offerCreated) return
        // The flag is set before the asynchronous result, so a later call does nothing even if
        // this attempt fails.
        peer.offerCreated = true
        peer.connection.createOffer(object : LoggingSdpObserver() {
            override fun onCreateSuccess(description: SessionDescription) {
                super.onCreateSuccess(description)
                // The local description's result is only logged; the SDP goes to onSdp without
                // waiting for it.
                peer.connection.setLocalDescription(LoggingSdpObserver(), description)
                onSdp(description.description)
            }

            override fun onCreateFailure(error: String) {
                super.onCreateFailure(error)
                onError(error)
            }
        }, MediaConstraints())
    }

    /** Applies the offer of [uid] and makes the answer; [onAnswerSdp] gets its SDP text to send. */
    @Synchronized
    fun onOfferReceived(uid: Long, offerSdp: String, onAnswerSdp: (String) -> Unit, onError: (String) -> Unit) {
        val peer = peer(uid) ?: return
        // The answer is made only after the offer is applied and the queued candidates are
        // flushed.
        setRemoteDescription(uid, peer, SessionDescription(SessionDescription.Type.OFFER, offerSdp), onError) {
            peer.connection.createAnswer(object : LoggingSdpObserver() {
                override fun onCreateSuccess(description: SessionDescription) {
                    super.onCreateSuccess(description)
                    peer.connection.setLocalDescription(LoggingSdpObserver(), description)
                    onAnswerSdp(description.description)
                }

                override fun onCreateFailure(error: String) {
                    super.onCreateFailure(error)
                    onError(error)
                }
            }, MediaConstraints())
        }
    }

    @Synchronized
    fun onAnswerReceived(uid: Long, answerSdp: String) {
        // An answer never creates a connection: one for an unknown uid, or one that arrives after
        // stop(), is dropped.
        val peer = peers[uid] ?: return
        // A refused answer is only logged, and there is no follow-up step.
        setRemoteDescription(uid, peer, SessionDescription(SessionDescription.Type.ANSWER, answerSdp), { Timber.e("Answer of $uid refused: $it") }) {}
    }

    private fun setRemoteDescription(uid: Long, peer: Peer, description: SessionDescription, onError: (String) -> Unit, then: () -> Unit) {
        peer.connection.setRemoteDescription(object : LoggingSdpObserver() {
            override fun onSetSuccess() {
                super.onSetSuccess()
                synchronized(this@WebRTCController) {
                    // If stop() removed this peer while the call was pending, or a newer one
                    // replaced it, this returns from onSetSuccess and then never runs.
                    if (peers[uid] !== peer) return
                    peer.remoteDescriptionSet = true
                    // Queued candidates are added in arrival order once the description is in
                    // place.
                    peer.pendingCandidates.forEach { peer.connection.addIceCandidate(it) }
                    peer.pendingCandidates.clear()
                }
                // Runs outside the lock.
                then()
            }

            override fun onSetFailure(error: String) {
                super.onSetFailure(error)
                onError(error)
            }
        }, description)
    }

    /** The connection with [uid], made on first use; null once stopped. */
    private fun peer(uid: Long): Peer? {
        peers[uid]?.let { return it }
        val factory = factory ?: return null
        // Returns null when not started or when the library cannot create the connection.
        val connection = factory.createPeerConnection(PeerConnection.RTCConfiguration(rtcIceServers), PeerObserver(uid)) ?: return null
        // Each connection gets the same local tracks under one stream id.
        audioTrack?.let { connection.addTrack(it, listOf(STREAM)) }
        videoTrack?.let { connection.addTrack(it, listOf(STREAM)) }
        val peer = Peer(connection)
        peers[uid] = peer
        // When the timer fires it removes its own entry and reports FAILED. cancelTimeout, or an
        // ESTABLISHED or FAILED ICE state, disposes it first.
        timeouts[uid] = Completable.timer(CallGroupSession.defaultDuration.toLong(), TimeUnit.SECONDS).subscribe {
            synchronized(this) { timeouts.remove(uid) }
            // The report goes out after the lock is released.
            delegate?.onConnectionStateChanged(uid, MediaConnectionState.FAILED)
        }
        delegate?.onConnectionStateChanged(uid, MediaConnectionState.INITIALIZING)
        return peer
    }

    private fun openCamera(): CameraVideoCapturer? {
        val enumerator = Camera2Enumerator(app)
        // Prefers a camera facing the requested way, else takes the first camera found.
        val name = enumerator.deviceNames.firstOrNull { enumerator.isFrontFacing(it) == frontCamera }
            ?: enumerator.deviceNames.firstOrNull()
        if (name == null) {
            Timber.e("No camera")
            return null
        }
        // The capture thread shares eglBase's context; openCamera only runs once start() has set
        // it.
        val helper = SurfaceTextureHelper.create("CaptureThread", eglBase?.eglBaseContext)
        val capturer = enumerator.createCapturer(name, null)
        capturer.initialize(helper, app, videoSource?.capturerObserver)
        captureHelper = helper
        this.capturer = capturer
        return capturer
    }

    /** Renderers are views: they are made and handed over on the main thread. */
    private fun showSurface(uid: Long, track: VideoTrack, mirror: Boolean) {
        mainThread.post {
            val renderer = synchronized(this) {
                // If stop() ran before this post, eglBase is null and nothing is shown.
                val egl = eglBase ?: return@post
                // An existing renderer for the uid is reused rather than made twice.
                surfaces[uid] ?: SurfaceViewRenderer(app).also {
                    it.init(egl.eglBaseContext, null)
                    surfaces[uid] = it
                }
            }
            renderer.setMirror(mirror)
            track.addSink(renderer)
            // The delegate gets a copy, so later map changes do not reach it.
            delegate?.onVideoViewsChanged(synchronized(this) { HashMap(surfaces) })
        }
    }

    /**
     * Called under the lock from setCameraActive. The entry is removed at once, so a later
     * showSurface builds a new renderer, while its release and the snapshot's delivery wait for
     * the main thread.
     */
    private fun removeSurface(uid: Long) {
        val renderer = surfaces.remove(uid) ?: return
        videoTrack?.removeSink(renderer)
        val views = HashMap(surfaces)
        mainThread.post {
            renderer.release()
            delegate?.onVideoViewsChanged(views)
        }
    }

    private inner class PeerObserver(private val uid: Long) : LoggingPeerConnectionObserver() {
        override fun onIceCandidate(candidate: IceCandidate) {
            super.onIceCandidate(candidate)
            delegate?.onSessionInfo(uid, candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp)
        }

        override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
            super.onIceConnectionChange(state)
            // DISCONNECTED and CLOSED both map to DISCONNECTED; NEW maps to INITIALIZING, the
            // state peer() already reports on creation.
            val connectionState = when (state) {
                PeerConnection.IceConnectionState.NEW -> MediaConnectionState.INITIALIZING
                PeerConnection.IceConnectionState.CHECKING -> MediaConnectionState.CONNECTING
                PeerConnection.IceConnectionState.CONNECTED, PeerConnection.IceConnectionState.COMPLETED -> MediaConnectionState.ESTABLISHED
                PeerConnection.IceConnectionState.FAILED -> MediaConnectionState.FAILED
                PeerConnection.IceConnectionState.DISCONNECTED, PeerConnection.IceConnectionState.CLOSED -> MediaConnectionState.DISCONNECTED
            }
            // Only ESTABLISHED and FAILED end the wait; a peer that drops to DISCONNECTED before
            // connecting still gets the timeout's FAILED.
            if (connectionState == MediaConnectionState.ESTABLISHED || connectionState == MediaConnectionState.FAILED) cancelTimeout(uid)
            delegate?.onConnectionStateChanged(uid, connectionState)
        }

        /**
         * Only video tracks get a surface, and remote video is never mirrored.
         */
        override fun onAddTrack(receiver: RtpReceiver, streams: Array<out MediaStream>) {
            super.onAddTrack(receiver, streams)
            (receiver.track() as? VideoTrack)?.let { showSurface(uid, it, false) }
        }
    }

    private companion object {
        /**
         * The one stream id that both local tracks are sent under to every peer.
         */
        const val STREAM = "gap_call"
        const val AUDIO_TRACK = "gap_audio"
        const val VIDEO_TRACK = "gap_video"
    }
}
