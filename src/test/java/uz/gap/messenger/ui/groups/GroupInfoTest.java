/*
 * A Robolectric test creates a group of the signed-in user and two contacts, then opens the group
 * info screen. It checks that both contacts' rows and the "3 members" count are shown. The "Ann
 * Owner" row must read online while a contact's row must not. The helper reads a member row's
 * status text view.
 */
package uz.gap.messenger.ui.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;
import static uz.gap.messenger.ui.groups.GroupsTestSupport.row;

import android.view.View;
import android.widget.TextView;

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
public class GroupInfoTest {

    @Test
    public void theGroupInfoShowsItsMembersWithTheirStatus() throws Exception {
        MessengerServer server = AppTestSupport.server();
        server.addUser("998901000032", "Bob", "Member");
        server.addUser("998901000033", "Carl", "Member");
        GroupsTestSupport.signIn("998901000031", "998901000032", "998901000033");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GroupsTestSupport.create(GroupsTestSupport.pickMembers(activity, "Bob Member", "Carl Member"), "Trip");

        View info = GroupsTestSupport.openInfo(activity, "Trip");
        // Rows load after the screen opens, so both are waited for before anything is read.
        idleUntil("the members", () -> row(info, "Bob Member") != null && row(info, "Carl Member") != null);
        // The count includes the creator along with the two picked contacts.
        assertNotNull(withText(info, "3 members"));
        assertEquals("online", status(row(info, "Ann Owner")));
        // The contact is only asserted not to be online, so any other status text passes.
        assertNotEquals("online", status(row(info, "Bob Member")));
    }

    private static String status(View row) {
        // Reads the text of the status view inside the given member row.
        return ((TextView) row.findViewById(ViewIds.status)).getText().toString();
    }
}
