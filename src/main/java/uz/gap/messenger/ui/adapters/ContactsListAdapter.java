/*
 * Passes each tap on a contact row to a Callback as the tapped User. getData and setData forward
 * to the base class's user list. Rows show no check box because isSelectable keeps its default.
 */
package uz.gap.messenger.ui.adapters;

import android.view.View;

import java.util.List;

import uz.gap.messenger.dataLayer.User;

/**
 * The contacts; a tap picks one.
 */
public class ContactsListAdapter extends UserListAdapter {
    public interface Callback {
        void onContactSelected(User user);
    }

    private Callback callback;

    public ContactsListAdapter(Callback callback) {
        this.callback = callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public List<User> getData() {
        return getUsers();
    }

    public void setData(List<User> data) {
        setUsers(data);
    }

    @Override
    protected void onItemClick(View view, int position) {
        // With no callback a tap is dropped; setCallback can attach one later.
        if (callback != null) {
            callback.onContactSelected(getUsers().get(position));
        }
    }
}
