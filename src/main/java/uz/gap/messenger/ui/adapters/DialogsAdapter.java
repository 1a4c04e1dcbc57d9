/*
 * Shows conversations in list_item_contact rows with avatar, title, last message and unread badge.
 * replaceConversations copies the list and redraws every row. onCreateViewHolder sets each row's
 * click listener only once. That listener finds the conversation from the holder's current
 * position at tap time, so binding again needs no new listener. Each holder makes its avatar
 * drawable once and points it at whichever conversation it binds.
 */
package uz.gap.messenger.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import uz.gap.messenger.R;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.Conversation;
import uz.gap.messenger.ui.base.BaseRecyclerAdapter;
import uz.gap.messenger.ui.components.UserProfilePhotoDrawable;

/**
 * Conversations: avatar, title and last message; a tap opens one.
 */
public class DialogsAdapter extends BaseRecyclerAdapter<DialogsAdapter.ConversationHolder> {
    public interface Callback {
        void onConversationSelected(Conversation conversation);
    }

    private List<Conversation> conversations = new ArrayList<>();
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void replaceConversations(List<Conversation> conversations) {
        // The copy keeps later changes to the caller's list from reaching the adapter unnotified;
        // they show only after the next call.
        this.conversations = new ArrayList<>(conversations);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    @NonNull
    @Override
    public ConversationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ConversationHolder holder = new ConversationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact, parent, false));
        holder.itemView.setOnClickListener(view -> {
            // -1 means the holder has no adapter position, for example while its row is being
            // removed after a replace. Such a tap is ignored rather than indexing the list.
            int position = holder.getAdapterPosition();
            if (position != -1 && callback != null) {
                callback.onConversationSelected(conversations.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationHolder holder, int position) {
        holder.bind(conversations.get(position));
    }

    public static final class ConversationHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private final UserProfilePhotoDrawable avatar;

        ConversationHolder(View itemView) {
            super(itemView);
            avatar = new UserProfilePhotoDrawable(itemView.getContext());
            ((ImageView) itemView.findViewById(ViewIds.avatar)).setImageDrawable(avatar);
        }

        void bind(Conversation conversation) {
            avatar.getAvatar().setConversation(conversation);
            ((TextView) itemView.findViewById(ViewIds.title)).setText(conversation.displayTitle());
            // A null last message shows as empty text. The text is set in every case, so a reused
            // holder does not keep the previous row's message.
            String message = conversation.getDialog().getMessage();
            ((TextView) itemView.findViewById(ViewIds.status)).setText(message == null ? "" : message);
            int unread = conversation.getDialog().getUnreadCount();
            TextView badge = itemView.findViewById(R.id.unread);
            badge.setText(String.valueOf(unread));
            // For example, 0 unread hides the badge and 3 shows "3". Visibility is set on every
            // bind because holders are reused.
            badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
