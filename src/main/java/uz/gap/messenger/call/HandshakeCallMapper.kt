/*
 * Sends a call handshake to one peer. Given the peer's input user, it builds a request from the
 * call id and access hash, the input user and the payload converted by CallHandshakeAdapter, and
 * returns a Single of the outcome. A true reply becomes a handshake-sent event carrying the
 * payload and peer id. False becomes a disconnect discard naming the current user, with an empty
 * reason string.
 */
package uz.gap.messenger.call

import codec.frame.ItemRecord
import codec.frame.Messages

import uz.gap.messenger.GapApplication
import uz.gap.messenger.connection.doRequest
import uz.gap.messenger.ui.controllers.UserViewModel

class HandshakeCallMapper(
        private val callId: Long,
        private val accessHash: Long,
        private val payload: CallPayload,
        private val peerId: Long
) : io.reactivex.functions.Function<Messages.InputUserBase, io.reactivex.Single<CallGroupIdentifiableEvent>> {
    override fun apply(inputUser: Messages.InputUserBase): io.reactivex.Single<CallGroupIdentifiableEvent> {

        val fileHeader = Messages.FileHeader()
        fileHeader.addTag(callId)
        fileHeader.addValue(accessHash)

        val meta = CallHandshakeAdapter.Companion.toProtocol(payload)

        val requestMsg = ItemRecord()
        requestMsg.setHeaderPart(fileHeader)
        requestMsg.setItemPart(inputUser)
        requestMsg.setMetaPart(meta)

        // Read when apply runs, so the failure branch names the user who was current when the
        // request was built.
        val userId = GapApplication.dataCenterConnection.getComponent(UserViewModel::class.java).currentUserId
        timber.log.Timber.i("Requesting handshakeCall=" + payload.javaClass.simpleName + ", peerId=" + peerId)
        return doRequest(GapApplication.dataCenterConnection.connection, requestMsg).map { success ->
            if (success) {
                // -1 fills the count slot in both outcomes.
                CallGroupHandshakeSentEvent(
                        callId,
                        accessHash,
                        -1,
                        GapApplication.dataCenterConnection.currentTime.toInt(),
                        payload,
                        peerId
                )
            } else {
                CallGroupDiscardedEvent(
                        callId,
                        accessHash,
                        -1,
                        GapApplication.dataCenterConnection.currentTime.toInt(),
                        listOf(userId),
                        CallDiscardReason.DISCONNECT,
                        true,
                        ""
                )
            }
        }
    }
}
