/*
 * Checks that a group's creator can remove a member from the group info screen. A three-person
 * group is made through the UI and the remove control on bob's row is clicked. The test then waits
 * for the server to drop bob, and for the info screen to show 2 members with bob's row gone.
 */
package uz.gap.messenger.ui.groups;

import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;
import static uz.gap.messenger.ui.groups.GroupsTestSupport.fragment;
import static uz.gap.messenger.ui.groups.GroupsTestSupport.row;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class RemoveGroupMemberTest {

    @Test
    public void theCreatorRemovesAMember() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long bob = server.addUser("998901000052", "Bob", "Member");
        server.addUser("998901000053", "Carl", "Member");
        long me = GroupsTestSupport.signIn("998901000051", "998901000052", "998901000053");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GroupsTestSupport.create(GroupsTestSupport.pickMembers(activity, "Bob Member", "Carl Member"), "Trip");
        View info = GroupsTestSupport.openInfo(activity, "Trip");

        // row() returns null until the member list has created that row, and clicking through a
        // null would throw.
        idleUntil("Bob's row", () -> row(info, "Bob Member") != null);
        row(info, "Bob Member").findViewById(ViewIds.remove).performClick();
        long group = server.groups(me).get(0);
        idleUntil("Bob out of the group", () -> !server.groupMembers(group).contains(bob));
        idleUntil("two members in the group info", () -> withText(info, "2 members") != null && row(info, "Bob Member") == null);
    }
}
