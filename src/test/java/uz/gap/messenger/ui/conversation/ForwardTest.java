/*
 * Checks forwarding: the Forward menu item opens a chat picker, and choosing another chat there
 * sends the message to that peer while the source chat stays as it was. Three users give the
 * picker a target other than the open chat, and the target is seeded with its own message first.
 * The results are read from the server's records, not from the app's lists.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

    @Test
    public void aMessageIsForwardedToAnotherChat() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909600001", "Ann", "Forwarder");
        long bob = server.addUser("998909600002", "Bob", "Source");
        long carl = server.addUser("998909600003", "Carl", "Target");
        server.sendText(carl, me, "hello from Carl");
        server.sendText(bob, me, "the address is 5 Main St");
        ConversationSupport.signIn("998909600001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Source");
        idleUntil("the history", () -> ConversationSupport.row(chat, "the address is 5 Main St") != null);

        ConversationSupport.pick(chat, "the address is 5 Main St", "Forward");
        // The picker is the fragment tagged share. Its view is taken once the fragment exists,
        // then polled until the target's row is bound.
        idleUntil("the chat picker", () -> activity.getSupportFragmentManager().findFragmentByTag("share") != null);
        View picker = activity.getSupportFragmentManager().findFragmentByTag("share").requireView();
        idleUntil("Carl in the picker", () -> withText(picker, "Carl Target") != null);
        RecyclerView list = find(picker, RecyclerView.class, v -> true);
        // Clicks every child row that shows the target's title. Rows not laid out are not children
        // of the list and cannot be clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), "Carl Target") != null) list.getChildAt(i).performClick();
        }
        // The forward is sent asynchronously, so the server is polled until the target
        // conversation holds two texts. Their order is then checked: the forward comes after the
        // seeded greeting.
        idleUntil("the forward at Carl", () -> server.messages(carl, me).size() == 2);
        assertEquals(List.of("hello from Carl", "the address is 5 Main St"), server.messages(carl, me));
        // The source conversation still holds its single text, so forwarding did not send the
        // message there again.
        assertEquals(List.of("the address is 5 Main St"), server.messages(bob, me));
    }
}
