/*
 * Maps a server payload for one call into a call-group event. An Index2 reply becomes a receive
 * event, and any other payload type becomes the same disconnect discard that CallErrorFallback
 * builds.
 */
package uz.gap.messenger.call

import codec.frame.Messages

import uz.gap.messenger.GapApplication

class CallResponseMapper(
        private val callId: Long,
        private val accessHash: Long,
        private val peerId: Long,
) : io.reactivex.functions.Function<Messages.Payload, CallGroupIdentifiableEvent> {
    override fun apply(response: Messages.Payload): CallGroupIdentifiableEvent {
        // Index2 supplies the count and a one-element id list taken from its checksum; the
        // timestamp comes from the connection clock, not from the reply.
        return if (response is Messages.Index2) {
            CallGroupReceiveEvent(
                    callId,
                    accessHash,
                    response.count,
                    GapApplication.dataCenterConnection.currentTime.toInt(),
                    listOf(response.checksum)
            )
        } else {
            CallGroupDiscardedEvent(
                    callId,
                    accessHash,
                    1,
                    GapApplication.dataCenterConnection.currentTime.toInt(),
                    listOf(peerId),
                    CallDiscardReason.DISCONNECT,
                    true,
                    "FALSE_RECEIVED"
            )
        }
    }
}
