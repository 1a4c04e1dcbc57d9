/*
 * Checks which device numbers the sign-in contact import sends to the server.
 */
package uz.gap.messenger.contacts;

import static org.junit.Assert.assertEquals;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ContactWithoutPhoneTest {

    @Test
    public void contactWithoutNumberIsNotSent() throws Exception {
        long me = ContactsTestSupport.signedInWithContacts("9989000009");

        // With base 9989000009, Zed's stored "+998 900000902" arrives as digits only. Nophone has
        // no phone row, Empty's "-" yields no entry, and Me is not a device contact.
        assertEquals(Set.of("998900000902", "998900000903", "998900000904", "998900000999"),
                AppTestSupport.server().importedPhones(me));
    }
}
