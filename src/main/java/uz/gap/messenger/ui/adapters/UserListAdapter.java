/*
 * Keeps the shown users apart from the selection, which is keyed by user id. A user stays selected
 * when setUsers swaps in a list without them and shows checked again when they come back.
 * onCreateViewHolder wires taps and long presses once per holder to the subclass hooks, with the
 * position the holder has at that moment. onBindViewHolder fills the row and sets the check box
 * from isSelectable and the id map.
 */
package uz.gap.messenger.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.R;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.ui.base.BaseRecyclerAdapter;
import uz.gap.messenger.ui.components.UserProfilePhotoDrawable;
import uz.gap.messenger.ui.controllers.UserViewModel;

/**
 * Rows of users (avatar, name, presence), with a selection of users that survives a change of the
 * list, e.g. while searching. The subclasses say what a tap does.
 */
public abstract class UserListAdapter extends BaseRecyclerAdapter<UserListAdapter.UserHolder> {
    private List<User> users = new ArrayList<>();
    /**
     * Keyed by id, not position. For example, the user with id 7 selected at position 2 still
     * binds as checked after a search moves them to position 0. Insertion order makes
     * getSelectedItems return users in the order they were picked.
     */
    private final LinkedHashMap<Long, User> selected = new LinkedHashMap<>();

    protected abstract void onItemClick(View view, int position);

    /**
     * By default a long press is not consumed.
     */
    protected boolean onItemLongClick(View view, int position) {
        return false;
    }

    /** Whether the rows show a check box for the selection. */
    protected boolean isSelectable() {
        return false;
    }

    public List<User> getUsers() {
        // Returns the live list, not a copy, so changes made through it are never notified.
        return users;
    }

    public void setUsers(List<User> users) {
        // Copied for the same reason as in DialogsAdapter; every row redraws.
        this.users = new ArrayList<>(users);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        User user = users.get(position);
        // remove returns null only when the id was not selected, so the one lookup both unselects
        // and decides whether to select. Two toggles restore the first state, and only this row
        // redraws.
        if (selected.remove(user.getId()) == null) {
            selected.put(user.getId(), user);
        }
        notifyItemChanged(position);
    }

    public int getSelectedItemCount() {
        return selected.size();
    }

    public ArrayList<User> getSelectedItems() {
        // A copy in selection order; changing it does not change the selection.
        return new ArrayList<>(selected.values());
    }

    public void clearSelections() {
        selected.clear();
        // Every row redraws, since any of them may show a tick.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        UserHolder holder = new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact, parent, false));
        holder.itemView.setOnClickListener(view -> {
            // Taps on a holder with no position (-1) are ignored.
            if (holder.getAdapterPosition() != -1) onItemClick(view, holder.getAdapterPosition());
        });
        holder.itemView.setOnLongClickListener(view ->
                holder.getAdapterPosition() != -1 && onItemLongClick(view, holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull UserHolder holder, int position) {
        User user = users.get(position);
        holder.bind(user);
        CheckBox checkBox = holder.itemView.findViewById(ViewIds.checkbox);
        // Visibility and tick are both set on every bind, because a recycled holder still carries
        // the previous user's state.
        checkBox.setVisibility(isSelectable() ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selected.containsKey(user.getId()));
    }

    public static final class UserHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private final UserProfilePhotoDrawable avatar;

        UserHolder(View itemView) {
            super(itemView);
            avatar = new UserProfilePhotoDrawable(itemView.getContext());
            ((ImageView) itemView.findViewById(ViewIds.avatar)).setImageDrawable(avatar);
            CheckBox checkBox = itemView.findViewById(ViewIds.checkbox);
            // The check box takes no clicks or focus, so taps reach the row's listener and the
            // tick only follows the selection map.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
        }

        void bind(User user) {
            UserViewModel presence = GapApplication.getInstance().of(UserViewModel.class);
            avatar.getAvatar().setUser(user);
            ((TextView) itemView.findViewById(ViewIds.title)).setText(user.getDisplayName());
            TextView status = itemView.findViewById(ViewIds.status);
            // Status text and its online or offline colour both come from UserViewModel for this
            // user.
            status.setText(presence.getHumanFriendlyUserStatus(user));
            status.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    presence.isOnline(user) ? R.color.user_is_online : R.color.user_is_offline));
        }
    }
}
