/*
 * Keeps a group chat's header up to date. The chat is loaded on the constructor call and again for
 * each conversation received. It is read from MessagesStorage on the single-thread scheduler, and
 * the full chat is fetched through GroupChatViewModel when participants are missing. The result is
 * delivered on the main thread, passed through Reactives.disposeSingleOnDestroy with the fragment,
 * and cast to ChatConversation. onFullChatAvailable then writes the title, a "Left" or
 * member-count subtitle, and the small photo.
 */
package uz.gap.messenger.ui.conversation;

import io.reactivex.Single;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Map;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.dataLayer.ChatConversation;
import uz.gap.messenger.dataLayer.ChatMembers;
import uz.gap.messenger.dataLayer.ChattingPeerInputProvider;
import uz.gap.messenger.dataLayer.Conversation;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.ext.Reactives;
import uz.gap.messenger.ui.controllers.UserViewModel;
import uz.gap.messenger.ui.fragments.ConversationFragment;

public final class ChatTarget extends TargetHelper {


    private final GroupChatViewModel chatController;

    public ChatTarget(TargetPeer target, ChattingPeerInputProvider.TargetPeerInputAccess targetPeer, ConversationFragment fragment, int initialMaxIncomingReadMid, int initialMaxOutgoingReadMid) {
        super(target, targetPeer, fragment, initialMaxIncomingReadMid, initialMaxOutgoingReadMid);
        // The view model is resolved before onChatUpdated runs, because that method's fetch path
        // uses it.
        chatController = GapApplication.Companion.getViewModels().of(GroupChatViewModel.class);
        // The first header load starts here, after super has stored the target and the fragment
        // that onChatUpdated reads.
        onChatUpdated();
    }

    /**
     * The second argument to getConversation is passed as true. Because toSingle is applied later,
     * an empty Maybe turns into a NoSuchElementException error instead of a value.
     */
    private Maybe<Conversation> loadChatConversation(long chatId) {
        return MessagesStorage.Companion.getInstance().getConversation(TargetPeer.Companion.forChat(chatId), true);
    }

    private void onChatUpdated() {
        timber.log.Timber.d("On chat Updated", new Object[0]);
        // Without participants the full chat is fetched before it is shown
        Single<Conversation> conversationSource = loadChatConversation(getTarget().getId()).toSingle().flatMap(new Function<Conversation, Single<Conversation>>() {
            @Override
            public Single<Conversation> apply(final Conversation conversation) {
                // A stored conversation without participants is replaced by the full chat. The
                // full chat is cast to Conversation so both branches share one Single type.
                if (conversation.getDialog().getParticipants() == null) {
                    return chatController.getFullChat(conversation.getTarget().getId()).cast(Conversation.class);
                }
                return Single.just(conversation);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
        // Single.cast emits a ClassCastException error if the conversation is not a
        // ChatConversation.
        Single<ChatConversation> chatSource = Reactives.disposeSingleOnDestroy(conversationSource, getFragment()).cast(ChatConversation.class);
        Reactives.subscribeKt(chatSource, new Consumer<ChatConversation>() {
            @Override
            public final void accept(ChatConversation chatConversation) {
                ChatTarget chatTarget = ChatTarget.this;
                // This runs on the main thread because of observeOn, so touching the fragment's
                // views here is allowed.
                chatTarget.onFullChatAvailable(chatConversation);
            }
        });
    }

    @Override
    public void typingNotificationReceived(Map<TargetPeer, UserViewModel.TypingRecord> records) {
    }

    @Override
    public void updateNotificationListeners() {
        super.updateNotificationListeners();
    }

    @Override
    public void onConversationReceived(Conversation conversation) {
        super.onConversationReceived(conversation);
        // Every received conversation triggers a fresh storage read and, when participants are
        // missing, a full-chat fetch.
        onChatUpdated();
    }

    protected final void onFullChatAvailable(ChatConversation conversation) {
        ChatMembers participants = conversation.getDialog().getParticipants();
        // A chat that still lacks participants, even after the fetch, leaves the header unchanged.
        if (participants == null) {
            timber.log.Timber.w("Participants null");
            return;
        }
        // For example, 3 members give the subtitle "3 members". A chat flagged as left shows
        // "Left" whatever the member count.
        int membersCount = participants.getMembers().size();
        getFragment().getChatRootView().setHeader(
                conversation.displayTitle(),
                conversation.getDialog().isLeft() ? "Left" : membersCount + " members",
                conversation.displayTitle(),
                null,
                conversation.getDialog().getPeer().getId(),
                conversation.smallPhoto(),
                true
        );
    }


}
