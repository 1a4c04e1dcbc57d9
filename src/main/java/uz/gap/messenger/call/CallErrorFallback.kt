/*
 * RxJava error handler for a call stream: whatever Throwable arrives is dropped and replaced by a
 * disconnect discard event for this call and peer, stamped with the connection's current time.
 */
package uz.gap.messenger.call

import uz.gap.messenger.GapApplication

class CallErrorFallback(
        private val callId: Long,
        private val accessHash: Long,
        private val peerId: Long
) : io.reactivex.functions.Function<Throwable, CallGroupIdentifiableEvent> {
    override fun apply(e: Throwable): CallGroupDiscardedEvent {
        return CallGroupDiscardedEvent(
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
