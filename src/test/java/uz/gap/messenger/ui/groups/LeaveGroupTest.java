/*
 * Checks that leaving a group from its info screen takes the signed-in user out of the group on
 * the server, closes the info screen and marks the conversation as Left. The group is made through
 * the UI, the toolbar action with id 3 is triggered, and the results are observed by polling. A
 * final tap on the conversation header must no longer open the group info.
 */
package uz.gap.messenger.ui.groups;

import static org.junit.Assert.assertNull;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;
import static uz.gap.messenger.ui.groups.GroupsTestSupport.fragment;
import static uz.gap.messenger.ui.groups.GroupsTestSupport.row;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LeaveGroupTest {

    @Test
    public void aMemberLeavesFromTheGroupInfo() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long bob = server.addUser("998901000072", "Bob", "Member");
        long me = GroupsTestSupport.signIn("998901000071", "998901000072");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GroupsTestSupport.create(GroupsTestSupport.pickMembers(activity, "Bob Member"), "Trip");
        View info = GroupsTestSupport.openInfo(activity, "Trip");

        find(info, Toolbar.class, v -> true).getMenu().performIdentifierAction(3, 0);
        // The group id is read through bob, who stays a member for the whole test.
        long group = server.groups(bob).get(0);
        idleUntil("me out of the group", () -> !server.groupMembers(group).contains(me));
        idleUntil("the group info closed", () -> fragment(activity, "groupProfile") == null);
        idleUntil("the conversation says Left", () -> withText(fragment(activity, "conversation"), "Left") != null);
        ((View) withText(fragment(activity, "conversation"), "Trip").getParent().getParent()).performClick();
        // The sleep and the idle pass give any delayed handling of the header tap time to run, so
        // the null check below cannot pass merely because the tap is still pending.
        Thread.sleep(500);
        idleUntil("the tap handled", () -> true);
        assertNull(fragment(activity, "groupProfile"));
    }
}
