/*
 * Checks the invite flow from Contacts. The invite list must hold only the device contact who has
 * a number but is not a server user, and inviting him must start an SMS intent to that number.
 */
package uz.gap.messenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.contacts.ContactsTestSupport.names;
import static uz.gap.messenger.contacts.ContactsTestSupport.screen;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.R;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @Test
    public void inviteListsOnlyNonUsersAndSendsTheSms() throws Exception {
        ContactsTestSupport.signedInWithContacts("9989000012");
        MainActivity activity = ContactsTestSupport.openContacts();

        screen(activity, "contacts").findViewById(R.id.layoutInviteFriends).performClick();
        // names returns an empty list until the invite screen and its rows exist, so the test
        // waits for any row.
        idleUntil("the invite list", () -> !names(activity, "invite").isEmpty());
        assertEquals(List.of("Nodir"), names(activity, "invite"));

        ContactsTestSupport.clickRow(activity, "invite", "Nodir");
        screen(activity, "invite").findViewById(R.id.fab).performClick();
        // The intent started by the fab is taken from the activity's shadow.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // With base 9989000012, Nodir's number is base plus "99", giving the "smsto:998900001299"
        // URI.
        assertEquals("smsto:998900001299", sms.getDataString());
    }
}
