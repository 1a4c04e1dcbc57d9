/*
 * Checks that deleting one's own sent message from the long-press menu removes it from the app's
 * chat and from the server's record of the conversation, as seen from both users. The seeded
 * incoming text must survive, so every assertion expects exactly that one text.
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
public class DeleteTest {

    @Test
    public void aDeletedMessageLeavesTheChatForBothSides() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909800001", "Ann", "Deleter");
        long bob = server.addUser("998909800002", "Bob", "Other");
        server.sendText(bob, me, "send me the file");
        ConversationSupport.signIn("998909800001");
        ConversationFragment chat = ConversationSupport.openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), "Bob Other");
        idleUntil("the history", () -> ConversationSupport.row(chat, "send me the file") != null);
        ConversationSupport.send(chat, "wrong chat, sorry");
        // Delete is only picked once the server has confirmed delivery, so the deletion acts on a
        // message the server already holds.
        idleUntil("the text sent", () -> ConversationSupport.status(chat, "wrong chat, sorry") == MessageSendStatus.DELIVERED);

        // pick long-presses the row and clicks the menu item whose text is Delete, and it fails if
        // the menu offers no such item.
        ConversationSupport.pick(chat, "wrong chat, sorry", "Delete");
        // The row disappears asynchronously, so the test polls until no row shows the text.
        idleUntil("the row gone", () -> ConversationSupport.row(chat, "wrong chat, sorry") == null);
        assertEquals(List.of("send me the file"), ConversationSupport.texts(chat));
        // server.messages is queried with the users in both orders, so the deletion has to hold
        // for each side's view.
        assertEquals(List.of("send me the file"), server.messages(me, bob));
        assertEquals(List.of("send me the file"), server.messages(bob, me));
    }
}
