/*
 * A Robolectric test sends a text in an open chat and follows its status through the app's
 * MessageSendStatus. The status must first reach DELIVERED, with the input cleared and the text on
 * the server. It must turn READ only after the server marks the conversation read by the peer.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
public class SendTextTest {

    @Test
    public void aSentTextShowsSentThenReadOnceThePeerReadsIt() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909200001", "Ann", "Sender");
        long bob = server.addUser("998909200002", "Bob", "Peer");
        server.sendText(bob, me, "hi Ann");
        ConversationSupport.signIn("998909200001");
        ConversationFragment chat = ConversationSupport.openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), "Bob Peer");
        // Waiting for the peer's earlier message makes sure the history has loaded before sending,
        // so the new row is added to a filled list.
        idleUntil("the history", () -> ConversationSupport.row(chat, "hi Ann") != null);

        ConversationSupport.send(chat, "hello Bob");
        // DELIVERED is reached once the server accepts the text; the server's list then holds both
        // messages in the order they were sent.
        idleUntil("the text sent", () -> ConversationSupport.status(chat, "hello Bob") == MessageSendStatus.DELIVERED);
        assertEquals(List.of("hi Ann", "hello Bob"), server.messages(bob, me));
        // A successful send clears the input field.
        assertEquals("", chat.getChatRootView().getChatInputView().getMessage().toString());
        // Nothing has read the text yet, so READ here would mean the status ran ahead of the peer.
        assertNotEquals(MessageSendStatus.READ, ConversationSupport.status(chat, "hello Bob"));

        // The server marks the conversation read on the peer's side; the app must learn of it and
        // move the row to READ.
        server.markRead(bob, me);
        idleUntil("the read mark", () -> ConversationSupport.status(chat, "hello Bob") == MessageSendStatus.READ);
    }
}
