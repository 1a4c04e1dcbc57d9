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
public class UnreadCountTest {

    @Test
    public void eachRowCountsItsUnreadMessagesFromOthersFromTheStart() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998907000061", "Ann", "Main");
        long bob = server.addUser("998907000062", "Bob", "Two");
        long carl = server.addUser("998907000063", "Carl", "Three");
        long dave = server.addUser("998907000064", "Dave", "Read");
        server.sendText(dave, me, "read already");
        server.sendText(me, dave, "my answer");
        server.markRead(me, dave);
        server.sendText(carl, me, "from carl");
        server.sendText(carl, me, "carl again");
        server.sendText(me, carl, "mine to carl");
        server.sendText(carl, me, "carl last");
        server.sendText(bob, me, "bob first");
        server.sendText(bob, me, "bob second");
        MainScreenSupport.signIn("998907000061");
        View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        idleUntil("the dialogs", () -> MainScreenSupport.titles(root).equals("Bob Two|Carl Three|Dave Read"));
        assertEquals("2|3|", MainScreenSupport.unread(root));

        server.sendText(bob, me, "bob third");
        idleUntil("bob's new message", () -> withText(root, "bob third") != null);
        assertEquals("3|3|", MainScreenSupport.unread(root));
    }
}
