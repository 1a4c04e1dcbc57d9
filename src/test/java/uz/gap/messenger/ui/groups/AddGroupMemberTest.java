/*
 * A Robolectric test creates a group "Trip" with one contact and opens its info screen. It taps
 * "Add Member" and picks a second contact from the fragment tagged "addMember". It waits for the
 * server to list that user in the group. Last, it waits for the picker to close and the new
 * member's row to appear in the group info.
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
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AddGroupMemberTest {

    @Test
    public void aContactIsAddedFromTheGroupInfo() throws Exception {
        MessengerServer server = AppTestSupport.server();
        server.addUser("998901000042", "Bob", "Member");
        long dan = server.addUser("998901000043", "Dan", "Member");
        // The signed-in user gets the listed numbers as contacts and returns their own user id,
        // which is used below to find the group.
        long me = GroupsTestSupport.signIn("998901000041", "998901000042", "998901000043");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GroupsTestSupport.create(GroupsTestSupport.pickMembers(activity, "Bob Member"), "Trip");
        View info = GroupsTestSupport.openInfo(activity, "Trip");

        idleUntil("the add button", () -> withText(info, "Add Member") != null);
        withText(info, "Add Member").performClick();
        // The member picker is looked up by its fragment tag each time, since it is created by the
        // button's click.
        idleUntil("Dan to add", () -> row(fragment(activity, "addMember"), "Dan Member") != null);
        row(fragment(activity, "addMember"), "Dan Member").performClick();
        // The signed-in user belongs to this one group only, so index 0 is "Trip".
        long group = server.groups(me).get(0);
        idleUntil("Dan in the group", () -> server.groupMembers(group).contains(dan));
        // The picker must be gone and the info list must show the new member, proving the screen
        // refreshed after the server change.
        idleUntil("Dan in the group info", () -> fragment(activity, "addMember") == null && row(info, "Dan Member") != null);
    }
}
