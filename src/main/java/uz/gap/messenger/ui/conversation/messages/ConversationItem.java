/*
 * Pairs one stored message with the phantom that the render engine builds for it when the item is
 * constructed, plus an optional header tag set later. Neighbouring items decide whether their rows
 * group through collapsesWithItem, and new collapse flags go to the phantom through
 * setCollapseFlags. The Companion exposes the two static flag values.
 */
package uz.gap.messenger.ui.conversation.messages;


import uz.gap.messenger.dataLayer.Dialog2;
import uz.gap.messenger.dataLayer.Message2;
import uz.gap.messenger.ui.messagestatus.PhantomMessage;

public final class ConversationItem {
    private final Message2 message;
    private final PhantomMessage phantomMessage;
    private static int firstFlag = 1;
    private static int secondFlag = 2;
    /**
     * Stays null until setHeaderTag is called, because the constructor never sets it.
     */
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

    /**
     * The dialog is used only to build the phantom and is not stored, and engine must be non-null.
     */
    public ConversationItem(Message2 message, Dialog2 dialog, UiChatList.MessagesRenderEngine engine, int collapseFlags) {
        super();
        this.message = message;
        phantomMessage = engine.createPhantomMessage(message, dialog, collapseFlags);
    }

    // Outgoing messages always group together; incoming ones only when sent by the same sender.
    public final boolean collapsesWithItem(ConversationItem item) {
        boolean outgoing = message.isOut();
        boolean itemOutgoing = item.message.isOut();
        long senderId = message.getFromId();
        long itemSenderId = item.message.getFromId();
        boolean collapses = false;
        // Worked cases: two outgoing items collapse whatever their sender ids are, incoming items
        // from senders 5 and 7 do not, and one outgoing beside one incoming never does because
        // this branch is skipped.
        if (itemOutgoing == outgoing) {
            if (!outgoing && senderId != itemSenderId) {
                return false;
            }
            collapses = true;
        }
        return collapses;
    }

    // The row's bubble follows the flags when the adapter binds it again (MessagesAdapter.bubbleDrawableFor).
    public final void setCollapseFlags(int flags) {
        phantomMessage.setCollapseFlags(flags);
    }

    public static final class Companion {

        public final int getFirstFlag() {
            return firstFlag;
        }

        public final int getSecondFlag() {
            return secondFlag;
        }

        /** A row with this flag joins the message above it, so no gap separates them. */
        public final int getGroupedFlag() {
            // Returns the same static field as getFirstFlag, which is 1 unless reassigned.
            return firstFlag;
        }

        private Companion() {
            super();
        }
    }
}
