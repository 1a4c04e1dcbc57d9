/*
 * Checks that the chats list shows dialogs loaded from the server, newest message first. One
 * message arrives before sign-in, and one comes after sign-in from a user added later; the titles
 * must read Carl Late above Bob Early.
 */
package uz.gap.messenger.ui.main;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class ChatsListTest {

    @Test
    public void showsTheDialogsFromTheServerNewestFirst() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long bob = server.addUser("998907000001", "Bob", "Early");
        long me = server.addUser("998907000003", "Ann", "Main");
        server.sendText(bob, me, "before login");
        MainScreenSupport.signIn("998907000003");
        long carl = server.addUser("998907000002", "Carl", "Late");
        server.sendText(carl, me, "after login");

        View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // Both message texts are awaited first, because titles() only reads rows the list has
        // already laid out.
        idleUntil("both dialogs", () -> withText(root, "after login") != null && withText(root, "before login") != null);
        assertEquals("Carl Late|Bob Early", MainScreenSupport.titles(root));
    }
}
