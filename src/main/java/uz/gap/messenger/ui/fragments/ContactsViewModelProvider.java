/*
 * Lazy initializer handed to LazyKt.lazy by AddGroupMembersFragment. invoke runs on the first
 * getController call and fetches ContactsViewModel from the application's data-center connection;
 * one shared INSTANCE serves every fragment.
 */
package uz.gap.messenger.ui.fragments;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.ui.controllers.ContactsViewModel;

final class ContactsViewModelProvider
extends Lambda<ContactsViewModel>
implements Function0<ContactsViewModel> {
    public static final ContactsViewModelProvider INSTANCE = new ContactsViewModelProvider();

    ContactsViewModelProvider() {
        super(0);
    }

    @Override
    public final ContactsViewModel invoke() {
        return GapApplication.Companion.getDataCenterConnection().of(ContactsViewModel.class);
    }
}
