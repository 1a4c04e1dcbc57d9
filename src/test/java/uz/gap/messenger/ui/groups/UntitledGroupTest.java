/*
 * Checks that an empty title stops a group from being made. The done button on the title screen is
 * not shown, and two empty-title attempts half a second apart must leave the user with no groups
 * on the server and no conversation fragment added.
 */
package uz.gap.messenger.ui.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UntitledGroupTest {

    @Test
    public void aGroupWithoutTitleIsNotCreated() throws Exception {
        MessengerServer server = AppTestSupport.server();
        server.addUser("998901000022", "Bob", "Member");
        long me = GroupsTestSupport.signIn("998901000021", "998901000022");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View titleScreen = GroupsTestSupport.pickMembers(activity, "Bob Member");
        assertTrue(!titleScreen.findViewById(ViewIds.fab).isShown());
        GroupsTestSupport.create(titleScreen, "");
        // The pause lets any delayed handling of the first attempt finish before the second one
        // runs.
        Thread.sleep(500);
        GroupsTestSupport.create(titleScreen, "");
        assertEquals(List.of(), server.groups(me));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("conversation"));
    }
}
