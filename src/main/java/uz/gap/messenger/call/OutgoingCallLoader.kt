package uz.gap.messenger.call

import java.util.ArrayList
import java.util.concurrent.Callable

import codec.frame.ListHolderRecord
import gap.protocol.api.Messages

import uz.gap.messenger.GapApplication
import uz.gap.messenger.connection.doRequest
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.MessageConverters

/**
 * Works like GroupCallLoader but sends no call header. PhoneCallMapper turns the Container reply
 * into a requested or discarded event.
 */
class OutgoingCallLoader(
        private val ids: List<Number>,
) : Callable<g.a.q<CallGroupIdentifiableEvent>> {
    override fun call(): g.a.q<CallGroupIdentifiableEvent> {
        val users = arrayListOf<User>()
        // Ids with no stored user are skipped, so the request can list fewer users than ids.
        for (id in ids) {
            (MessagesStorage.instance.getUser(id.toLong()).value as User?)?.let { users.add(it) }
        }

        val inputs = ArrayList<Messages.InputUserBase>(users.size)

        for (user in users) {
            l.a.a.a("Generate input user=" + user.id)
            inputs.add(MessageConverters.buildMessage(user.id, user.accessHash))
        }

        val request = ListHolderRecord()
        request.setItems(inputs)
        request.setAttribute(Messages.BareSection())

        return doRequest(
                GapApplication.dataCenterConnection.connection,
                request
        ).a(Messages.Container::class.java).e(PhoneCallMapper)
    }
}
