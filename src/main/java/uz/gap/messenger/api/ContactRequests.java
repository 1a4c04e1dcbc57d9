/*
 * Builds the contacts request records for replacing the contact list and for a text search, each
 * handed with contactsViewModel to SocketRequests.requestOnScheduler.
 */
package uz.gap.messenger.api;

import codec.frame.ListFlagRecord;
import codec.frame.Messages;
import codec.frame.ShortRecord;

import io.reactivex.Single;

import java.util.List;

import uz.gap.messenger.connection.SocketRequests;
import uz.gap.messenger.ui.controllers.ContactsViewModel;

public final class ContactRequests {
    public static final Single<Messages.AbstractRootBase> updateListRequest(ContactsViewModel.Companion companion, List<? extends Messages.ContactEntry> contacts, ContactsViewModel contactsViewModel) {
        ListFlagRecord listFlagRecord = new ListFlagRecord();
        // The raw List cast lets a List<? extends ContactEntry> be stored as the entries. The list
        // object passed in is used directly, with no copy made here, and the enabled flag is
        // always false.
        listFlagRecord.setEntries((List) contacts);
        listFlagRecord.setEnabled(false);
        return SocketRequests.requestOnScheduler(contactsViewModel, listFlagRecord);
    }

    public static final Single<Messages.Frame> searchContactsRequest(ContactsViewModel.Companion companion, String query, ContactsViewModel contactsViewModel) {
        ShortRecord shortRecord = new ShortRecord();
        // The query goes in as given, so an empty or null query is not filtered out here.
        shortRecord.setText(query);
        return SocketRequests.requestOnScheduler(contactsViewModel, shortRecord);
    }
}
