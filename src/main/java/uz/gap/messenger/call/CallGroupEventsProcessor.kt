package uz.gap.messenger.call

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor

/**
 * Folds one call's events into its CallGroupState and emits each new state to [states]. The local
 * "-ing" events come before their request goes out, the request replies and server updates after.
 * When this user leaves, or no one else is left, every remaining participant moves to the
 * discarded list and the call is [finished]; later events are ignored.
 */
class CallGroupEventsProcessor(private val internalId: Int) {

    private val processor = BehaviorProcessor.create<CallGroupState>()

    var state: CallGroupState? = null
        private set

    var finished = false
        private set

    /** The latest state first, then every change; completes when the call is finished. */
    val states: Flowable<CallGroupState> get() = processor.onBackpressureLatest()

    @Synchronized
    fun process(event: CallGroupEvent, selfId: Long): CallGroupState? {
        if (finished) return null
        val old = state ?: CallGroupState(internalId, event.callId, event.accessHash, 0, emptyList(), emptyMap(),
            event.date, null, emptyList())
        var participants = old.participants
        var handshakes = old.handshakeDatas
        var discarded = old.discardedParticipants
        var connection = old.connection
        fun change(ids: Collection<Long>, to: (CallState) -> CallState) {
            participants = participants.map { if (it.uid in ids) it.copy(it.uid, it.invitedBy, it.invitedDate, to(it.state)) else it }
        }
        when (event) {
            is CallGroupRequestingEvent -> {
                if (participants.none { it.uid == selfId }) {
                    participants = participants + CallParticipantData(selfId, selfId, event.date, CallState.ONGOING)
                }
                participants = participants.filter { it.uid != event.peerId } +
                        CallParticipantData(event.peerId, selfId, event.date, CallState.REQUESTING)
            }
            is CallGroupRequestedEvent -> {
                val members = event.members
                participants = if (members.any { it.uid == selfId }) members
                else participants.filter { it.uid == selfId } + members
                connection = event.connection ?: connection
            }
            is CallGroupReceiveEvent -> change(event.peerIds) { if (it <= CallState.REQUESTED) CallState.RINGING else it }
            is CallGroupAcceptingEvent -> change(listOf(event.peerId)) { CallState.ACCEPTING }
            is CallGroupConfirmEvent -> change(listOf(event.peerId)) { CallState.ONGOING }
            is CallGroupJoinEvent -> participants = participants + event.peerIds
                .filter { id -> participants.none { it.uid == id } }
                .map { CallParticipantData(it, event.inviter, event.date, CallState.REQUESTED) }
            is CallGroupHandshakeReceiveEvent -> handshakes = withPayload(handshakes, event.peerId, event.handshake, true)
            is CallGroupHandshakeSentEvent -> handshakes = withPayload(handshakes, event.peerId, event.handshake, false)
            is CallGroupDiscardingEvent -> change(event.peerIds) { CallState.ENDING }
            is CallGroupDiscardedEvent -> {
                val leaving = participants.filter { it.uid in event.peerIds }
                participants = participants - leaving
                discarded = discarded + leaving.map { it.copy(it.uid, it.invitedBy, it.invitedDate, stateFor(event.reason)) }
                if (selfId in event.peerIds || participants.none { it.uid != selfId }) {
                    discarded = discarded + participants.map { it.copy(it.uid, it.invitedBy, it.invitedDate, CallState.ENDED) }
                    participants = emptyList()
                    finished = true
                }
            }
        }
        val next = CallGroupState(internalId,
            if (old.callId != 0L) old.callId else event.callId,
            if (old.accessHash != 0L) old.accessHash else event.accessHash,
            maxOf(old.version, event.version),
            participants, handshakes,
            if (old.date != 0) old.date else event.date,
            connection, discarded)
        state = next
        processor.onNext(next)
        return next
    }

    /** Ends [states]; called once the finished call has been handed its last state. */
    fun complete() {
        processor.onComplete()
    }

    /**
     * Offers and answers are kept whichever side sent them, so each handshake step runs once.
     * ICE candidates are kept only as received: the session hands them to the peer connection.
     */
    private fun withPayload(handshakes: Map<Long, CallGroupHandshakeData>, peerId: Long, payload: CallPayload,
                            received: Boolean): Map<Long, CallGroupHandshakeData> {
        val old = handshakes[peerId]
        val data = when (payload) {
            is CallGroupOffer -> CallGroupHandshakeData(peerId, old?.ice, payload, old?.answer)
            is CallGroupAnswer -> CallGroupHandshakeData(peerId, old?.ice, old?.offer, payload)
            is CallGroupIceCandidatesHandshake ->
                if (received) CallGroupHandshakeData(peerId, payload, old?.offer, old?.answer) else return handshakes
            else -> return handshakes
        }
        return handshakes + (peerId to data)
    }

    /** The state a discarded participant is shown with. */
    private fun stateFor(reason: CallDiscardReason?): CallState = when (reason) {
        CallDiscardReason.BUSY -> CallState.BUSY
        CallDiscardReason.MISSED -> CallState.MISSED
        CallDiscardReason.MISSED_TIMEOUT -> CallState.NO_ANSWER
        else -> CallState.ENDED
    }
}
