/*
 * Callbacks that chat screens report through. They cover selections of a location, users, a peer,
 * a user or a chat, and updates, member changes, state changes and removals of peers, users and
 * chats. They also cover sharing messages by id, list events (refresh, load start, scroll to end,
 * clearing the selection), and the settings and data-and-storage actions.
 */
package uz.gap.messenger.ui.base;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import uz.gap.messenger.dataLayer.Conversation;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.dataLayer.User;

public interface ChatListener {
    void onLocationSelected(double lat, double lng);

    void onIdsSelected(ArrayList<User> users);

    void shareMessages(List<Long> ids);

    void onPeerSelected(TargetPeer peer);

    /**
     * The update flags arrive as a long bit set, with a separate boolean telling whether the peer
     * is a user.
     */
    void onPeerUpdated(TargetPeer peer, long updateFlags, boolean isUser);

    void onPeerMembersChanged(TargetPeer peer, HashSet<Long> added);

    void onUserSelected(User user);

    void onChatSelected(Conversation conver);

    void onUsersRemoved(ArrayList<User> users);

    void onPeerRemoved(TargetPeer peer);

    void onPeerStateChanged(TargetPeer member, long lastRequestedUpdates, boolean b);

    void onUserRemoved(User user);

    void onChatRemoved(Conversation conver);

    void onRefresh();

    void onLoadStarted();

    void onScrollToEnd();

    void onClearSelection();

    void onSettingsFabClicked();

    void openDataAndStorage();
}
