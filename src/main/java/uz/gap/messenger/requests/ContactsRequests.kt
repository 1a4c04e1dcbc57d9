package uz.gap.messenger.requests

import codec.frame.Messages
import io.reactivex.Single
import uz.gap.messenger.api.ContactRequests
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.ext.computeCrc32
import uz.gap.messenger.ext.computeMd5
import uz.gap.messenger.ext.toDatabaseObject
import uz.gap.messenger.ui.controllers.ContactsViewModel

/**
 * Sends phone book entries to the server without replacing the earlier ones; the answer lists the
 * users among them, who become contacts.
 */
fun doImportContacts(contacts: List<Messages.InputPhoneContact>, viewModel: ContactsViewModel): Single<Messages.AbstractRootBase> =
    ContactRequests.updateListRequest(ContactsViewModel.Companion, contacts, viewModel)

/**
 * The account's contacts as the server has them now, or a reply of another kind when their ids
 * (in id order) still hash to [hash]. The protocol reads contacts back only through an import, so
 * the stored contacts' numbers are imported again, which adds none.
 */
fun doGetContacts(hash: String, viewModel: ContactsViewModel): Single<Messages.AbstractRootBase> =
    MessagesStorage.instance.getContacts()
        .flatMap { known ->
            doImportContacts(known.map { user ->
                Messages.InputPhoneContact().apply {
                    setClientId(computeCrc32(user.firstName + user.lastName + user.phone))
                    setFirstName(user.firstName)
                    setLastName(user.lastName)
                    setPhone(user.phone)
                }
            }, viewModel)
        }
        .map { reply ->
            val users = (reply as? Messages.ContactsImportedContacts)?.users.orEmpty()
            val ids = users.mapNotNull { (it as? Messages.UserBase)?.toDatabaseObject?.id }.sorted()
            if (computeMd5(ids.joinToString(",")) == hash) reply else Messages.ContactsContacts().apply { setUsers(users) }
        }
