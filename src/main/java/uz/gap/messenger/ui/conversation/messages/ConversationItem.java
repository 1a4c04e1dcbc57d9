package uz.gap.messenger.ui.conversation.messages;

import kotlin.Metadata;

import uz.gap.messenger.dataLayer.Dialog2;
import uz.gap.messenger.dataLayer.Message2;
import uz.gap.messenger.ui.messagestatus.PhantomMessage;
import uz.gap.messenger.views.chat.MessageBubbleView;

@Metadata(d1 = "\0<\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\n\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\u0018\0 \u001d2\u00020\u0001:\u0001\u001dB'\b\u0016\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010\u0006\u001a\u00020\u0007\u0012\u0006\u0010\b\u001a\u00020\t\u00a2\u0006\u0002\u0010\nJ\u000e\u0010\u0017\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020\0J\u000e\u0010\u001a\u001a\u00020\u001b2\u0006\u0010\u001c\u001a\u00020\tR\u001e\u0010\u000b\u001a\u0004\u0018\u00010\tX\u0086\u000e\u00a2\u0006\u0010\n\u0002\u0010\u0010\u001a\u0004\b\f\u0010\r\"\u0004\b\u000e\u0010\u000fR\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u0011\u0010\u0012R\u0011\u0010\u0013\u001a\u00020\u0014\u00a2\u0006\b\n\0\u001a\u0004\b\u0015\u0010\u0016\u00a8\u0006\u001e", d2 = {"Luz/gap/messenger/ui/conversation/messages/ConversationItem;",
        "", "message", "Luz/gap/messenger/dataLayer/Message;", "dialog", "Luz/gap/messenger/dataLayer/Dialog;",
        "engine", "Luz/gap/messenger/ui/conversation/messages/UiChatList$MessagesRenderEngine;", "collapseFlags", "",
        "(Luz/gap/messenger/dataLayer/Message;Luz/gap/messenger/dataLayer/Dialog;Luz/gap/messenger/ui/conversation/messages/UiChatList$MessagesRenderEngine;I)V",
        "headerTag", "getHeaderTag", "()Ljava/lang/Integer;", "setHeaderTag", "(Ljava/lang/Integer;)V",
        "Ljava/lang/Integer;", "getMessage", "()Luz/gap/messenger/dataLayer/Message;", "phantomMessage",
        "Luz/gap/messenger/ui/conversation/components/PhantomMessage;", "getPhantomMessage",
        "()Luz/gap/messenger/ui/conversation/components/PhantomMessage;", "collapsesWithItem", "", "item",
        "setCollapseFlags", "", "flags", "Companion", "app_release"}, mv = {1, 1, 13})
public final class ConversationItem {
    private final Message2 message;
    private final PhantomMessage phantomMessage;
    private static int firstFlag = 1;
    private static int secondFlag = 2;
    private Integer headerTag;
    public static final ConversationItem.Companion companion = new Companion();

    public final Message2 getMessage() {
        return message;
    }

    public final Integer getHeaderTag() {
        return headerTag;
    }

    public final PhantomMessage getPhantomMessage() {
        return phantomMessage;
    }

    public final void setHeaderTag(Integer headerTag) {
        this.headerTag = headerTag;
    }

    public ConversationItem(Message2 message, Dialog2 dialog, UiChatList.MessagesRenderEngine engine, int collapseFlags) {
        super();
        this.message = message;
        phantomMessage = engine.createPhantomMessage(message, dialog, collapseFlags);
    }

    // Outgoing messages always group together; incoming ones only when sent by the same sender.
    public final boolean collapsesWithItem(ConversationItem item) {
        boolean outgoing = message.isOutgoing();
        boolean itemOutgoing = item.message.isOutgoing();
        long senderId = message.getSenderId();
        long itemSenderId = item.message.getSenderId();
        boolean collapses = false;
        if (itemOutgoing == outgoing) {
            if (!outgoing && senderId != itemSenderId) {
                return false;
            }
            collapses = true;
        }
        return collapses;
    }

    public final void setCollapseFlags(int flags) {
        phantomMessage.setCollapseFlags(flags);
        MessageBubbleView view = phantomMessage.getView();
        if (view != null) {
            view.applyStyle(BubbleStyles.Companion.forFlags(phantomMessage.getViewType(), flags, phantomMessage.getDirection()));
        }
        MessageBubbleView refreshedView = phantomMessage.getView();
        if (refreshedView != null) {
            refreshedView.refresh();
        }
    }

    public static final class Companion {

        public final int getFirstFlag() {
            return firstFlag;
        }

        public final int getSecondFlag() {
            return secondFlag;
        }

        private Companion() {
            super();
        }
    }
}
