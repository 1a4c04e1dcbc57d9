package uz.gap.messenger.ui.main;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void findsUsersByNameAndAnEmptyQueryShowsNothing() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998907000041", "Ann", "Main");
        server.sendText(server.addUser("998907000042", "Bob", "Friend"), me, "hi");
        server.sendText(server.addUser("998907000043", "Carl", "Other"), me, "hello");
        server.addUser("998907000044", "Bobur", "Stranger");
        MainScreenSupport.signIn("998907000041");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        idleUntil("the dialogs", () -> MainScreenSupport.titles(root).equals("Carl Other|Bob Friend"));

        Fragment search = MainScreenSupport.openSearch(activity);
        assertEquals(0, MainScreenSupport.chats(search.getView()).getAdapter().getItemCount());

        find(search.getView(), SearchView.class, v -> true).setQuery("bob", true);
        idleUntil("bob and bobur found", () -> MainScreenSupport.titles(search.getView()).equals("Bob Friend|Bobur Stranger"));
    }
}
