/*
 * Checks the group info screen as a member who did not create the group sees it: no member row
 * shows its remove control, but the Add Member entry is present. The group is made directly on the
 * server with bob as creator after the activity has started. It therefore has to reach the chats
 * list through the app's own updates before it can be opened from there. The three rows checked
 * include the viewer's own row.
 */
package uz.gap.messenger.ui.groups;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;
import static uz.gap.messenger.ui.groups.GroupsTestSupport.row;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.adapters.DialogsAdapter;
import uz.gap.messenger.ui.main.MainActivity;

/**
 * The fixed 360x800 dp screen matters because row() only finds rows the RecyclerView has actually
 * created as children, so all three member rows must fit on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MemberGroupInfoTest {

    @Test
    public void aMemberWhoDidNotCreateTheGroupCanAddButNotRemove() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long bob = server.addUser("998901000082", "Bob", "Member");
        long carl = server.addUser("998901000083", "Carl", "Member");
        long me = GroupsTestSupport.signIn("998901000081", "998901000082", "998901000083");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.createGroup(bob, "Club", me, carl);

        View chats = find(activity.getWindow().getDecorView(), RecyclerView.class, v -> v.getAdapter() instanceof DialogsAdapter);
        idleUntil("the group in the chats list", () -> row(chats, "Club") != null);
        row(chats, "Club").performClick();
        View info = GroupsTestSupport.openInfo(activity, "Club");
        idleUntil("the members", () -> row(info, "Bob Member") != null && row(info, "Carl Member") != null);
        View list = find(info, RecyclerView.class, v -> true);
        // isShown is false if the remove view or any of its ancestors is not visible, so a control
        // hidden at any level passes this check.
        for (String name : new String[] {"Ann Owner", "Bob Member", "Carl Member"})
            assertFalse(name, row(list, name).findViewById(ViewIds.remove).isShown());
        assertNotNull(withText(info, "Add Member"));
    }
}
