package uz.gap.messenger.call

import android.content.Intent
import androidx.core.content.ContextCompat
import codec.frame.Messages
import codec.frame.ParsableRecord
import codec.frame.RawRecord
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uz.gap.messenger.GapApplication
import uz.gap.messenger.connection.doRequest
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.ui.calls.CallActivity
import uz.gap.messenger.ui.controllers.UserViewModel
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs this device's calls. Each call gets an internal id and a CallGroupContext: its events
 * processor, which folds the server updates, request replies and local steps into the call's
 * CallGroupState, and its CallGroupSession, which plays that state (tones, media, screen). The
 * requests (call, received, accept, discard, signalling, add participants) go out one after the
 * other on one thread, and their replies come back as events.
 */
class CallManager {

    companion object {
        private val liveCalls = AtomicInteger()

        /** True while a call of this process has not ended. */
        fun isInCall(): Boolean = liveCalls.get() > 0
    }

    /** Which internal id each server call id belongs to, and the calls as they start. */
    class CallRepository {
        private val byCallId = ConcurrentHashMap<Long, Int>()
        private val started = PublishProcessor.create<Int>()

        fun internalIdFor(callId: Long): Int? = byCallId[callId]

        /** The internal ids of the next [count] calls this device takes part in. */
        fun getInternalIdFlowable(count: Long): Flowable<Int> = started.onBackpressureBuffer().take(count)

        internal fun started(internalId: Int) = started.onNext(internalId)

        internal fun bind(callId: Long, internalId: Int) {
            byCallId[callId] = internalId
        }

        internal fun remove(internalId: Int) {
            byCallId.values.removeAll { it == internalId }
        }
    }

    val repository = CallRepository()

    private val contexts = ConcurrentHashMap<Int, CallGroupContext>()
    private val nextInternalId = AtomicInteger(1)
    private val ended = PublishProcessor.create<Int>()
    private val requests = Schedulers.from(Executors.newSingleThreadExecutor { Thread(it, "call-requests").apply { isDaemon = true } })

    private val selfId: Long get() = GapApplication.getInstance().of(UserViewModel::class.java).currentUserId
    private val now: Int get() = GapApplication.dataCenterConnection.currentTime.toInt()

    /** The internal id of each call as it ends. */
    val internalIds: Flowable<Int> get() = ended.onBackpressureBuffer()

    fun endEvents(): Flowable<Int> = internalIds

    fun isInCall(): Boolean = contexts.isNotEmpty()

    fun isCallActive(): Boolean = isInCall()

    /** The session of the call going on, if any. */
    val currentSession: CallGroupSession? get() = contexts.values.firstOrNull()?.session

    fun session(internalId: Int): CallGroupSession? = contexts[internalId]?.session

    /** Calls these users: the call screen opens at once and the request goes to the server. */
    fun startCall(userIds: List<Long>): Int {
        val internalId = open(true)
        userIds.forEach { dispatch(internalId, CallGroupRequestingEvent(0L, 0L, 0, now, it)) }
        show()
        Single.defer(OutgoingCallLoader(userIds)).subscribeOn(requests).subscribe({ event ->
            // A call hung up before the server answered is cancelled as soon as it exists.
            if (!contexts.containsKey(internalId) && event is CallGroupRequestedEvent) {
                subscribe(discardRequest(event.callId, event.accessHash, 0, CallDiscardReason.MISSED), null)
            } else {
                dispatch(internalId, event)
            }
        }, { error ->
            Timber.e(error, "Call request failed")
            contexts[internalId]?.streams?.state?.let { dispatch(internalId, selfDiscarded(it, CallDiscardReason.DISCONNECT, error.message)) }
        })
        return internalId
    }

    fun onEvent(event: CallGroupEvent) = handleCallEvent(event)

    /** A server update: it goes to its call; a call request naming this user as called starts one. */
    fun handleCallEvent(event: CallGroupEvent) {
        val internalId = repository.internalIdFor(event.callId)
        when {
            internalId != null -> dispatch(internalId, event)
            event is CallGroupRequestedEvent && event.members.any { it.uid == selfId && it.state == CallState.INCOMING } -> receive(event)
            else -> Timber.w("No call for $event")
        }
    }

    fun acceptCall(internalId: Int) {
        val state = contexts[internalId]?.streams?.state ?: return
        dispatch(internalId, CallGroupAcceptingEvent(state.callId, state.accessHash, state.version, now, selfId))
        val record = AcceptCallRecord().apply { setCall(header(state.callId, state.accessHash)) }
        subscribe(send(record).map<CallGroupEvent> { reply ->
            if (reply is Messages.PhoneCallConfirmed) {
                CallGroupConfirmEvent(reply.id, reply.accessHash, reply.version, reply.date, reply.participantId)
            } else {
                selfDiscarded(state, CallDiscardReason.DISCONNECT, "FALSE_ACCEPTED")
            }
        }.onErrorReturn { selfDiscarded(state, CallDiscardReason.DISCONNECT, it.message) }, internalId)
    }

    /** Leaves the call: [duration] is in seconds since the media connection was established. */
    fun discardCall(internalId: Int, reason: CallDiscardReason, duration: Int) {
        val state = contexts[internalId]?.streams?.state ?: return
        dispatch(internalId, CallGroupDiscardingEvent(state.callId, state.accessHash, state.version, now, listOf(selfId), null))
        if (state.callId == 0L) {
            // The server has not answered the call request yet; startCall cancels the call when it does.
            dispatch(internalId, selfDiscarded(state, reason, null))
            return
        }
        subscribe(discardRequest(state.callId, state.accessHash, duration, reason).map<CallGroupEvent> { reply ->
            if (reply is Messages.PhoneCallDiscarded) {
                CallGroupDiscardedEvent(reply.id, reply.accessHash, reply.version, reply.date,
                    (reply.callParticipants + selfId).distinct(), CallDiscardReasonAdapter.Companion.toDomain(reply.reason), false, null)
            } else {
                selfDiscarded(state, reason, "FALSE_DISCARDED")
            }
        }.onErrorReturn { selfDiscarded(state, reason, it.message) }, internalId)
    }

    fun sendOffer(internalId: Int, uid: Long, offer: CallGroupOffer) = sendHandshake(internalId, uid, offer)

    fun sendAnswer(internalId: Int, uid: Long, answer: CallGroupAnswer) = sendHandshake(internalId, uid, answer)

    fun sendIceCandidates(internalId: Int, uid: Long, candidates: CallGroupIceCandidatesHandshake) =
        sendHandshake(internalId, uid, candidates)

    /** Invites more users into a running call. */
    fun requestParticipants(internalId: Int, uids: List<Long>) {
        val state = contexts[internalId]?.streams?.state ?: return
        if (state.callId == 0L || uids.isEmpty()) return
        subscribe(Single.defer(GroupCallLoader(uids, state.callId, state.accessHash)), internalId)
    }

    /** A call to this user: declined as BUSY while another call runs, otherwise it rings and the server learns so. */
    private fun receive(event: CallGroupRequestedEvent) {
        if (isInCall()) {
            subscribe(discardRequest(event.callId, event.accessHash, 0, CallDiscardReason.BUSY), null)
            return
        }
        val internalId = open(false)
        dispatch(internalId, event)
        show()
        val received = RawRecord().apply { setValue(header(event.callId, event.accessHash)) }
        subscribe(send(received)
            .map(CallResponseMapper(event.callId, event.accessHash, selfId))
            .onErrorReturn(CallErrorFallback(event.callId, event.accessHash, selfId)), internalId)
    }

    private fun sendHandshake(internalId: Int, uid: Long, payload: CallPayload) {
        val state = contexts[internalId]?.streams?.state ?: return
        subscribe(MessagesStorage.instance.getUser(uid)
            .map(UserToInputMapper)
            .flatMapSingle(HandshakeCallMapper(state.callId, state.accessHash, payload, uid)), internalId)
    }

    private fun open(outgoing: Boolean): Int {
        val internalId = nextInternalId.getAndIncrement()
        val session = CallGroupSession(outgoing).also { it.internalId = internalId }
        val context = CallGroupContext(internalId, UUID.randomUUID(), 0, -1, session, null)
        context.callbacks.add { state ->
            if (context.startedAt == 0L && state.participants.count { it.state == CallState.ONGOING } > 1) {
                context.startedAt = System.currentTimeMillis()
            }
        }
        context.subscription = context.streams.states.subscribe { state -> context.callbacks.forEach { it(state) } }
        contexts[internalId] = context
        liveCalls.incrementAndGet()
        repository.started(internalId)
        session.startWithSignal(context.streams.states)
        return internalId
    }

    @Synchronized
    private fun dispatch(internalId: Int, event: CallGroupEvent) {
        val context = contexts[internalId] ?: return
        val state = context.streams.process(event, selfId) ?: return
        if (state.callId != 0L) repository.bind(state.callId, internalId)
        context.setCurrentCallStateVersion(state.version)
        state.connection?.let { context.setConnection(it) }
        if (context.streams.finished) {
            contexts.remove(internalId)
            repository.remove(internalId)
            context.endedAt = System.currentTimeMillis()
            context.streams.complete()
            context.subscription?.dispose()
            liveCalls.decrementAndGet()
            ended.onNext(internalId)
        }
    }

    private fun show() {
        val app = GapApplication.getInstance()
        ContextCompat.startForegroundService(app, Intent(app, CallService::class.java))
        app.startActivity(Intent(app, CallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun header(callId: Long, accessHash: Long) = Messages.FileHeader().apply {
        addTag(callId)
        addValue(accessHash)
    }

    private fun <T> send(record: ParsableRecord<T>): Single<T> =
        Single.defer { doRequest(GapApplication.dataCenterConnection.connection, record) }

    private fun discardRequest(callId: Long, accessHash: Long, duration: Int, reason: CallDiscardReason): Single<Messages.Payload> =
        send(DiscardCallRecord().apply {
            setCall(header(callId, accessHash))
            setDuration(duration)
            setReason(CallDiscardReasonAdapter.Companion.toProtocol(reason))
        })

    private fun selfDiscarded(state: CallGroupState, reason: CallDiscardReason, error: String?) =
        CallGroupDiscardedEvent(state.callId, state.accessHash, state.version, now, listOf(selfId), reason, false, error)

    /** Sends on the calls' request thread; the reply goes to the call [internalId], if given. */
    private fun <T> subscribe(request: Single<T>, internalId: Int?): Disposable =
        request.subscribeOn(requests).subscribe({ reply ->
            if (internalId != null && reply is CallGroupEvent) dispatch(internalId, reply)
        }, { error -> Timber.e(error, "Call request failed") })
}
