/*
 * A Robolectric test sets the title field in a new group's info screen to spaces and triggers the
 * toolbar's menu item with id 2. It then checks that the app shows the "Group name can't be empty"
 * toast. The server title must stay "Trip".
 */
package uz.gap.messenger.ui.groups;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class EmptyGroupTitleTest {

    @Test
    public void anEmptyTitleIsNotSaved() throws Exception {
        MessengerServer server = AppTestSupport.server();
        server.addUser("998901000092", "Bob", "Member");
        long me = GroupsTestSupport.signIn("998901000091", "998901000092");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GroupsTestSupport.create(GroupsTestSupport.pickMembers(activity, "Bob Member"), "Trip");
        View info = GroupsTestSupport.openInfo(activity, "Trip");

        // The first EditText in the info view is taken as the title field. The test waits until it
        // shows the current title before editing it.
        EditText title = find(info, EditText.class, v -> true);
        idleUntil("the title", () -> "Trip".contentEquals(title.getText()));
        // Two spaces count as empty, so the title is judged after blank characters are ignored.
        title.setText("  ");
        find(info, Toolbar.class, v -> true).getMenu().performIdentifierAction(2, 0);
        // The real-time sleep gives any work started off the main thread time to finish; the
        // always-true wait then runs the looper once so its results are handled.
        Thread.sleep(500);
        idleUntil("the tap handled", () -> true);
        assertEquals("Group name can't be empty", ShadowToast.getTextOfLatestToast());
        // A rejected title must not reach the server.
        assertEquals("Trip", server.groupTitle(server.groups(me).get(0)));
    }
}
