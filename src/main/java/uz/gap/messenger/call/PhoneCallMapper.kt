/*
 * Turns a Container reply to an outgoing call request into an event. Footer2 members become
 * participant records, and each converted user is saved through UserViewModel. The container's
 * protocol decides the outcome: if groupCallEventFactory yields a call connection, the result is a
 * requested event with the participants. If it yields null, the result is a discard event built
 * with false where the other discards pass true.
 */
package uz.gap.messenger.call

import codec.frame.Messages

import uz.gap.messenger.GapApplication
import uz.gap.messenger.ext.toUser
import uz.gap.messenger.ui.controllers.UserViewModel

object PhoneCallMapper : io.reactivex.functions.Function<Messages.Container, CallGroupIdentifiableEvent> {
    override fun apply(phoneCall: Messages.Container): CallGroupIdentifiableEvent {
        val footers = arrayListOf<Messages.Footer2>()

        // Members of any other type are ignored.
        for (callMember in phoneCall.callMembers) {
            if (callMember is Messages.Footer2) footers.add(callMember)
        }

        val participants = arrayListOf<CallParticipantData>()

        for (footer in footers) {
            val member = footer.member
            val maybeUser = member.toUser()
            maybeUser?.let {
                UserViewModel.saveUsersFromUpdates(listOf(it))
            }
            // A member that toUser cannot convert is neither saved nor added as a participant.
            val participant = maybeUser?.let {
                timber.log.Timber.i("requestOutgoingGroupCallWithPeerId uid=" + maybeUser.id + ", state=" + footer.state)

                CallParticipantData(
                        it.id,
                        footer.startTime,
                        footer.flags,
                        CallSignals.groupCallEventFactory.toCallState(footer.state, it.id, true)
                )
            }
            participant?.let { participants.add(it) }
        }
        val maybeCallConnection = CallSignals.groupCallEventFactory.toCallConnection(phoneCall.protocol)

        // The discard reuses startTime, endTime, count and checksum in the slots that the other
        // mappers fill with call id, access hash, count and ids.
        return maybeCallConnection?.let {
            CallGroupRequestedEvent(
                    phoneCall.startTime,
                    phoneCall.endTime,
                    phoneCall.count,
                    phoneCall.flags,
                    phoneCall.checksum,
                    it,
                    participants
            )
        } ?: CallGroupDiscardedEvent(
                phoneCall.startTime,
                phoneCall.endTime,
                phoneCall.count,
                GapApplication.dataCenterConnection.currentTime.toInt(),
                listOf(phoneCall.checksum),
                CallDiscardReason.DISCONNECT,
                false,
                null
        )
    }
}
