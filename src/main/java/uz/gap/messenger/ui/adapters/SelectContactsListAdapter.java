/*
 * Shows a check box on every row and hands taps and long presses, with view and position, to the
 * screen's CallBack. The adapter toggles no selection itself; the selection state stays in
 * UserListAdapter.
 */
package uz.gap.messenger.ui.adapters;

import android.view.View;

import java.util.List;

import uz.gap.messenger.dataLayer.User;

/**
 * Contacts with check boxes; the screen decides what a tap or a long press selects.
 */
public class SelectContactsListAdapter extends UserListAdapter {
    public interface CallBack {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private CallBack callBack;

    public SelectContactsListAdapter(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setData(List<User> data) {
        setUsers(data);
    }

    @Override
    protected boolean isSelectable() {
        return true;
    }

    @Override
    protected void onItemClick(View view, int position) {
        if (callBack != null) {
            callBack.onItemClick(view, position);
        }
    }

    @Override
    protected boolean onItemLongClick(View view, int position) {
        // Without a CallBack the long press is not consumed.
        if (callBack == null) {
            return false;
        }
        callBack.onItemLongClick(view, position);
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
