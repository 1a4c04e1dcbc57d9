/*
 * Starts an outgoing call to the given user ids. Stored users are loaded, converted to input users
 * and sent in one list request with a new BareSection attribute, and the reply is mapped by
 * PhoneCallMapper.
 */
package uz.gap.messenger.call

import java.util.ArrayList
import java.util.concurrent.Callable

import codec.frame.ListHolderRecord
import codec.frame.Messages

import uz.gap.messenger.GapApplication
import uz.gap.messenger.connection.doRequest
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.MessageConverters

class OutgoingCallLoader(
        private val ids: List<Number>,
) : Callable<io.reactivex.Single<CallGroupIdentifiableEvent>> {
    override fun call(): io.reactivex.Single<CallGroupIdentifiableEvent> {
        val users = arrayListOf<User>()
        for (id in ids) {
            // Ids with no stored user are dropped; each lookup blocks the calling thread.
            MessagesStorage.instance.getUser(id.toLong()).blockingGet()?.let { users.add(it) }
        }

        val inputs = ArrayList<Messages.InputUserBase>(users.size)

        for (user in users) {
            timber.log.Timber.d("Generate input user=" + user.id)
            inputs.add(MessageConverters.buildMessage(user.id, user.accessHash))
        }

        val request = ListHolderRecord()
        request.setItems(inputs)
        request.setAttribute(Messages.BareSection())

        // cast turns any reply that is not a Container into a ClassCastException error, so it
        // never reaches PhoneCallMapper.
        return doRequest(
                GapApplication.dataCenterConnection.connection,
                request
        ).cast(Messages.Container::class.java).map(PhoneCallMapper)
    }
}
