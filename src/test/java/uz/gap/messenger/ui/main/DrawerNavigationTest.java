/*
 * Checks the main screen's navigation drawer. Each of four items must open a fragment of the
 * expected class under its tag, and back must remove that fragment; afterwards Invite Friends must
 * start a chooser that wraps a send intent. Each row of items holds the drawer text to click, the
 * fragment tag, and the class the fragment must have. The chats list must still be found after the
 * four rounds.
 */
package uz.gap.messenger.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.ui.fragments.ContactsFragment;
import uz.gap.messenger.ui.fragments.NewCallFragment;
import uz.gap.messenger.ui.fragments.NewChatFragment;
import uz.gap.messenger.ui.fragments.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class DrawerNavigationTest {

    @Test
    public void eachDrawerItemOpensItsScreenAndBackReturns() throws Exception {
        AppTestSupport.server().addUser("998907000031", "Ann", "Main");
        MainScreenSupport.signIn("998907000031");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Object[][] items = {{"New Chat", "newChat", NewChatFragment.class}, {"Contacts", "contacts", ContactsFragment.class},
                {"New Call", "newCall", NewCallFragment.class}, {"Settings", "settings", SettingsFragment.class}};
        for (Object[] item : items) {
            // openDrawer taps the bar's start-side button, then draws frames so the drawer has
            // slid open before its item text is clicked.
            MainScreenSupport.openDrawer(root);
            withText(root, (String) item[0]).performClick();
            idleUntil(item[1] + " screen", () -> activity.getSupportFragmentManager().findFragmentByTag((String) item[1]) != null);
            Fragment screen = activity.getSupportFragmentManager().findFragmentByTag((String) item[1]);
            assertEquals(item[2], screen.getClass());
            // Draws a second of frames before back is pressed, so the drawer's slide started by
            // the item click has ended.
            MainScreenSupport.frames(root);
            activity.onBackPressed();
            idleUntil("back from " + item[1], () -> activity.getSupportFragmentManager().findFragmentByTag((String) item[1]) == null);
        }
        assertNotNull(MainScreenSupport.chats(root));

        MainScreenSupport.openDrawer(root);
        withText(root, "Invite Friends").performClick();
        // getNextStartedActivity returns the Intent the Invite Friends click started; the chooser
        // carries the share Intent inside EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
