/*
 * Checks that a new incoming message moves its dialog to the top of the chats list and is counted
 * by the unread badge. Two users each send one message before sign-in, and carl's later message
 * puts carl first. Bob then sends two more, after which bob must be on top with a badge of 3: his
 * old message plus the two new ones.
 */
package uz.gap.messenger.ui.main;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {

    @Test
    public void newMessageMovesItsDialogToTheTopAndCountsUnread() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998907000013", "Ann", "Main");
        long bob = server.addUser("998907000011", "Bob", "First");
        long carl = server.addUser("998907000012", "Carl", "Second");
        server.sendText(bob, me, "old from bob");
        server.sendText(carl, me, "old from carl");
        MainScreenSupport.signIn("998907000013");
        View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        idleUntil("both dialogs", () -> MainScreenSupport.titles(root).equals("Carl Second|Bob First"));

        server.sendText(bob, me, "new one");
        server.sendText(bob, me, "newest one");
        idleUntil("bob on top", () -> withText(root, "newest one") != null);
        assertEquals("Bob First|Carl Second", MainScreenSupport.titles(root));
        // Row 0 is bob's after the assertion above; isShown makes a badge that is hidden but still
        // holds old text fail the check.
        idleUntil("three unread", () -> {
            TextView badge = MainScreenSupport.chats(root).getChildAt(0).findViewById(R.id.unread);
            return badge.isShown() && "3".contentEquals(badge.getText());
        });
    }
}
