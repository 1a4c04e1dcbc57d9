package uz.gap.messenger.ui.main;

import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class UnreadChatTest {

    @Test
    public void aChatShowsItsUnreadCountUntilItIsOpenedAndRead() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998907000051", "Ann", "Main");
        long bob = server.addUser("998907000052", "Bob", "Writer");
        server.sendText(bob, me, "first news");
        server.sendText(bob, me, "second news");
        MainScreenSupport.signIn("998907000051");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        idleUntil("bob's chat with two unread", () -> MainScreenSupport.titles(root).equals("Bob Writer")
                && MainScreenSupport.unread(root).equals("2"));

        MainScreenSupport.chats(root).getChildAt(0).performClick();
        idleUntil("the conversation", () -> activity.getSupportFragmentManager().findFragmentByTag("conversation") != null);
        idleUntil("both read on the server", () -> server.unread(me).isEmpty());

        activity.onBackPressed();
        idleUntil("the chats list again", () -> activity.getSupportFragmentManager().findFragmentByTag("conversation") == null);
        idleUntil("no unread count", () -> MainScreenSupport.unread(root).equals(""));
    }
}
