package uz.gap.messenger.ui.adapters;

import android.view.View;

import java.util.List;

import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.ui.fragments.ShareContactFragment;

/**
 * The contacts to share: a tap shares one, a long press starts a selection of several.
 */
public class ShareContactListAdapter extends UserListAdapter {
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final ShareContactFragment fragment;
    private ItemClickListener listener;

    public ShareContactListAdapter(ShareContactFragment fragment) {
        this.fragment = fragment;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public List<User> getItems() {
        return getUsers();
    }

    public void setItems(List<User> items) {
        setUsers(items);
    }

    /** The check boxes show once the screen has a selection. */
    @Override
    protected boolean isSelectable() {
        return getSelectedItemCount() > 0 && fragment.isAdded();
    }

    @Override
    protected void onItemClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    @Override
    protected boolean onItemLongClick(View view, int position) {
        if (listener == null) {
            return false;
        }
        listener.onItemLongClick(view, position);
        return true;
    }

    @Override
    public void toggleSelection(int position) {
        int before = getSelectedItemCount();
        super.toggleSelection(position);
        // The check boxes appear with the first selection and go with the last.
        if ((before == 0) != (getSelectedItemCount() == 0)) {
            notifyDataSetChanged();
        }
    }
}
