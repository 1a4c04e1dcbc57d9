/*
 * Checks editing of one's own message. After delivery, the long-press menu's Edit puts the text
 * back into the input, and sending from there replaces the text rather than adding a new message.
 * It also checks the menu of an incoming message, which offers no Edit. The expected lists run in
 * opposite orders because the app lists rows newest first and the server lists messages oldest
 * first.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import uz.gap.messenger.dataLayer.MessagesHelper.MessageSendStatus;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    @Test
    public void anEditedMessageChangesForBothSides() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909700001", "Ann", "Editor");
        long bob = server.addUser("998909700002", "Bob", "Reader");
        server.sendText(bob, me, "when do we meet?");
        ConversationSupport.signIn("998909700001");
        ConversationFragment chat = ConversationSupport.openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), "Bob Reader");
        idleUntil("the history", () -> ConversationSupport.row(chat, "when do we meet?") != null);
        ConversationSupport.send(chat, "at 5 pm");
        idleUntil("the text sent", () -> ConversationSupport.status(chat, "at 5 pm") == MessageSendStatus.DELIVERED);

        // options reads the incoming message's menu and closes it again, so the Edit pick below
        // opens a fresh menu. The menu has four options, in this order.
        assertEquals(List.of("Forward", "Reply", "Copy", "Delete"), ConversationSupport.options(chat, "when do we meet?"));
        ConversationSupport.pick(chat, "at 5 pm", "Edit");
        // Edit fills the input with the message's current text, which the next send overwrites.
        assertEquals("at 5 pm", chat.getChatRootView().getChatInputView().getMessage().toString());
        // The edited text goes out through the same send button; the result must be one changed
        // row, not an extra one.
        ConversationSupport.send(chat, "at 6 pm");
        idleUntil("the edit shown", () -> ConversationSupport.row(chat, "at 6 pm") != null);
        assertEquals(List.of("at 6 pm", "when do we meet?"), ConversationSupport.texts(chat));
        // The peer's record keeps the edited text after the incoming question, in the original
        // message's place.
        assertEquals(List.of("when do we meet?", "at 6 pm"), server.messages(bob, me));
    }
}
