/*
 * Checks a text arriving in a chat that is already open. It must appear above the earlier message,
 * be stored in MessagesStorage under the id its row shows, and leave both texts read on the
 * server. The first text is waited for before the second is sent, so the second arrives live and
 * not as history.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTextTest {

    @Test
    public void aTextFromThePeerShowsInTheOpenChatIsStoredAndRead() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909300001", "Ann", "Receiver");
        long bob = server.addUser("998909300002", "Bob", "Talker");
        server.sendText(bob, me, "are you there?");
        ConversationSupport.signIn("998909300001");
        ConversationFragment chat = ConversationSupport.openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), "Bob Talker");
        idleUntil("the history", () -> ConversationSupport.row(chat, "are you there?") != null);

        server.sendText(bob, me, "news for you");
        idleUntil("the new text", () -> ConversationSupport.row(chat, "news for you") != null);
        // ConversationSupport.texts lists rows newest first.
        assertEquals(List.of("news for you", "are you there?"), ConversationSupport.texts(chat));
        long id = ConversationSupport.row(chat, "news for you").getMessage().getId();
        // getMessage runs on an RxJava io-scheduler thread, and blockingGet waits for its result,
        // so the stored text is compared with the one the row shows.
        assertEquals("news for you", Single.fromCallable(() -> MessagesStorage.Companion.getInstance().getMessage(id))
                .subscribeOn(Schedulers.io()).blockingGet().getMessage());
        // An empty unread list for this user on the server means opening the chat marked both
        // texts read.
        idleUntil("both texts read on the server", () -> server.unread(me).isEmpty());
    }
}
