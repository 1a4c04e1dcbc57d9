package uz.gap.messenger.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class SearchBackTest {

    @Test
    public void systemBackOnTheSearchScreenReturnsToTheChatsList() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998907000047", "Ann", "Main");
        server.sendText(server.addUser("998907000048", "Bob", "Friend"), me, "hi");
        MainScreenSupport.signIn("998907000047");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        idleUntil("the dialog", () -> MainScreenSupport.titles(root).equals("Bob Friend"));
        MainScreenSupport.openSearch(activity);

        activity.onBackPressed();
        idleUntil("search closed", () -> activity.getSupportFragmentManager().findFragmentByTag("search") == null);
        MainScreenSupport.frames(root);
        assertFalse("MainActivity finished", activity.isFinishing());
        assertEquals("Bob Friend", MainScreenSupport.titles(root));
    }
}
