/*
 * Checks that the Contacts screen lists exactly the device contacts that are server users, ordered
 * by name.
 */
package uz.gap.messenger.contacts;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.contacts.ContactsTestSupport.names;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactsImportTest {

    @Test
    public void deviceContactsThatAreUsersAppearSortedByName() throws Exception {
        ContactsTestSupport.signedInWithContacts("9989000008");
        MainActivity activity = ContactsTestSupport.openContacts();

        // Nodir has a number but no account, and Nophone and Empty have no usable number, so three
        // rows remain, with "Bek" before "Salima" before "Zed".
        assertEquals(List.of("Bek Aliyev", "Salima Karimova", "Zed Kamol"), names(activity, "contacts"));
    }
}
