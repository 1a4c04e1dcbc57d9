/*
 * Checks typing notices in both directions of a one-to-one chat with the test server. The peer's
 * notice must show as "typing ..." in the chat header and then go away. Text put into the input
 * must reach the server as this user's typing toward the peer. The peer's text is sent before
 * sign-in, so a chat exists that openChat can find by the peer's full name.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PeerTypingTest {

    @Test
    public void thePeersTypingShowsInTheHeaderAndMineReachesThePeer() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909400001", "Ann", "Typist");
        long bob = server.addUser("998909400002", "Bob", "Typist");
        server.sendText(bob, me, "say something");
        ConversationSupport.signIn("998909400001");
        ConversationFragment chat = ConversationSupport.openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), "Bob Typist");
        View header = chat.getChatRootView();

        server.typing(bob, me);
        idleUntil("typing in the header", () -> withText(header, "typing ...") != null);
        Thread.sleep(6_500); // the app compares the server's clock, which runs in real time
        // The sleep moves the wall clock. This call moves Robolectric's paused looper clock by 7
        // seconds, so main-looper callbacks due within that span run before the header is checked
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        idleUntil("the typing to expire", () -> withText(header, "typing ...") == null);

        // The text is set directly, with no key events, and the server is then polled for typing
        // from this user to the peer.
        chat.getChatRootView().getChatInputView().getEditText().setText("wel");
        idleUntil("my typing at the peer", () -> server.toldTyping(bob, me));
    }
}
