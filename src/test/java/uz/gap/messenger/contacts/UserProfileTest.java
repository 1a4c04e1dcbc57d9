/*
 * Checks the user profile reached from a chat. The chat with Zed Kamol is opened from Contacts,
 * and tapping the view two levels above his name opens the profile. The profile must show his
 * name, his number and a non-empty subtitle. Its Call, Shared Media and fab buttons are then tried
 * in that order, with the fab last because it leaves the profile.
 */
package uz.gap.messenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;
import static uz.gap.messenger.contacts.ContactsTestSupport.screen;

import android.content.ComponentName;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uz.gap.messenger.R;
import uz.gap.messenger.ui.calls.CallActivity;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Test
    public void profileShowsTheUserAndItsButtonsLeadOn() throws Exception {
        ContactsTestSupport.signedInWithContacts("9989000014");
        MainActivity activity = ContactsTestSupport.openContacts();
        ContactsTestSupport.clickRow(activity, "contacts", "Zed Kamol");
        idleUntil("the chat", () -> screen(activity, "conversation") != null);

        ((View) withText(screen(activity, "conversation"), "Zed Kamol").getParent().getParent()).performClick();
        idleUntil("the profile", () -> screen(activity, "userProfile") != null);
        View profile = screen(activity, "userProfile");
        assertEquals("Zed Kamol", ((TextView) profile.findViewById(R.id.textViewTitle)).getText().toString());
        // Non-digits are stripped so only digits are compared. Base 9989000014 plus "02" gives
        // 998900001402.
        assertEquals("998900001402", ((TextView) profile.findViewById(R.id.textViewPhoneNumber)).getText().toString().replaceAll("\\D", ""));
        assertFalse(((TextView) profile.findViewById(R.id.textViewSubtitle)).getText().toString().isEmpty());

        profile.findViewById(R.id.layoutCall).performClick();
        // Tapping Call must start CallActivity, and its intent is read from the application's
        // record of started activities.
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), CallActivity.class),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());

        profile.findViewById(R.id.layoutSharedMedia).performClick();
        // Shared Media is checked only by a fragment being added under its tag, not by its view.
        idleUntil("shared media", () -> activity.getSupportFragmentManager().findFragmentByTag("sharedMedia") != null);
        profile.findViewById(R.id.fab).performClick();
        idleUntil("the chat again", () -> screen(activity, "userProfile") == null);
        assertNotNull(withText(screen(activity, "conversation"), "Zed Kamol"));
    }
}
