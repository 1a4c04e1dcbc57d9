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
public class ReplyTest {

    @Test
    public void aReplyPointsAtTheMessageItAnswers() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909500001", "Ann", "Replier");
        long bob = server.addUser("998909500002", "Bob", "Asker");
        server.sendText(bob, me, "lunch at noon?");
        server.sendText(bob, me, "or later");
        ConversationSupport.signIn("998909500001");
        ConversationFragment chat = ConversationSupport.openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), "Bob Asker");
        idleUntil("the history", () -> ConversationSupport.texts(chat).size() == 2);

        ConversationSupport.pick(chat, "lunch at noon?", "Reply");
        ConversationSupport.send(chat, "noon is fine");
        idleUntil("the reply sent", () -> ConversationSupport.status(chat, "noon is fine") == MessageSendStatus.DELIVERED);
        assertEquals(ConversationSupport.row(chat, "lunch at noon?").getMessage().getId(),
                ConversationSupport.row(chat, "noon is fine").getMessage().getReplyToId());
        assertEquals(List.of("lunch at noon?", "or later", "noon is fine"), server.messages(bob, me));
    }
}
