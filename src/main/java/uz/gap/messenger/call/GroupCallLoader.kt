/*
 * Joins a group call: looks up the stored users for the given ids, sends them with the call id and
 * access hash in one request, and maps the reply into an event. A Catalog reply yields a join
 * event after its participants are converted, saved through UserViewModel and reduced to their
 * ids. Any other reply yields a disconnect discard naming the current user. call() does the
 * storage reads synchronously on the calling thread, before the returned Single is subscribed.
 */
package uz.gap.messenger.call

import java.util.ArrayList
import java.util.concurrent.Callable

import codec.frame.ItemVectorRecord
import codec.frame.Messages

import uz.gap.messenger.GapApplication
import uz.gap.messenger.connection.doRequest
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.MessageConverters
import uz.gap.messenger.ext.toUser
import uz.gap.messenger.ui.controllers.UserViewModel

class GroupCallLoader(
    private val ids: List<Number>,
    private val callId: Long,
    private val accessHash: Long,
) : Callable<io.reactivex.Single<CallGroupIdentifiableEvent>> {
    override fun call(): io.reactivex.Single<CallGroupIdentifiableEvent> {
        val users = arrayListOf<User>()
        for (id in ids) {
            // blockingGet waits for each lookup; ids with no stored user are skipped, so the
            // request can carry fewer users than ids.
            MessagesStorage.instance.getUser(id.toLong()).blockingGet()?.let { users.add(it) }
        }

        val inputs = ArrayList<Messages.InputUserBase>(users.size)

        for (user in users) {
            inputs.add(MessageConverters.buildMessage(user.id, user.accessHash))
        }


        val fileHeader = Messages.FileHeader()
        fileHeader.addTag(callId)
        fileHeader.addValue(accessHash)

        val request = ItemVectorRecord()
        request.setHeaderPart(fileHeader)
        request.setItems(inputs)


        return doRequest(
            GapApplication.dataCenterConnection.connection,
            request
        ).map { packet: Messages.Payload ->
            if (packet is Messages.Catalog) {
                val participantUsers = ArrayList<User>()
                for (participant in packet.callParticipants) {
                    val user = participant.toUser()
                    // Participants that toUser cannot convert are left out of both the saved users
                    // and the id list.
                    if (user != null) participantUsers.add(user)
                }
                UserViewModel.saveUsersFromUpdates(participantUsers)
                val participantDuids = arrayListOf<Long>()
                for (user in participantUsers) {
                    participantDuids.add(user.id)
                }
                CallGroupJoinEvent(
                    callId,
                    accessHash,
                    packet.count,
                    packet.flags,
                    participantDuids,
                    packet.checksum
                )
            } else {
                // -1 fills the count slot here, unlike the Catalog branch, which passes the
                // packet's count.
                CallGroupDiscardedEvent(
                    callId,
                    accessHash,
                    -1,
                    GapApplication.dataCenterConnection.currentTime.toInt(),
                    listOf(GapApplication.dataCenterConnection.getComponent(UserViewModel::class.java).currentUserId),
                    CallDiscardReason.DISCONNECT,
                    true,
                    null
                )
            }
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }
}
