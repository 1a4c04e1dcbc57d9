/*
 * Checks that tapping a device contact who is a server user opens the chat with them. The shared
 * setup seeds the users and the address book and signs in, then the Contacts list is opened and
 * Zed Kamol's row is tapped.
 */
package uz.gap.messenger.contacts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactTapTest {

    @Test
    public void tappingAContactOpensTheChat() throws Exception {
        ContactsTestSupport.signedInWithContacts("9989000011");
        MainActivity activity = ContactsTestSupport.openContacts();

        ContactsTestSupport.clickRow(activity, "contacts", "Zed Kamol");
        idleUntil("the chat", () -> ContactsTestSupport.screen(activity, "conversation") != null);

        assertNotNull(withText(ContactsTestSupport.screen(activity, "conversation"), "Zed Kamol"));
        // screen returns null once no fragment carries the contacts tag or that fragment has no
        // view.
        assertNull(ContactsTestSupport.screen(activity, "contacts"));
    }
}
