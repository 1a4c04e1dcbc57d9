/*
 * Checks what happens when a number with the signed-in account's prefix gets an account on the
 * server. The new user must show up in three places: the server's contact list for the account,
 * the Contacts screen in alphabetical position, and the app's stored contact ids.
 */
package uz.gap.messenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.contacts.ContactsTestSupport.names;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactJoinedTest {

    @Test
    public void aPhoneBookNumberThatSignsUpLaterBecomesAListedContact() throws Exception {
        MessengerServer server = AppTestSupport.server();
        // The new number added below begins with this same prefix, "9989000016".
        long me = ContactsTestSupport.signedInWithContacts("9989000016");
        MainActivity activity = ContactsTestSupport.openContacts();

        long nodir = server.addUser("998900001699", "Nodir", "Joined");
        // Checked on the server right away, before waiting on the app.
        assertTrue(server.contacts(me).contains(nodir));
        idleUntil("the joined user on the Contacts screen", () -> names(activity, "contacts").contains("Nodir Joined"));
        // The full list pins the order: "Nodir Joined" falls between "Bek Aliyev" and "Salima
        // Karimova".
        assertEquals(List.of("Bek Aliyev", "Nodir Joined", "Salima Karimova", "Zed Kamol"), names(activity, "contacts"));
        // Checks storage as well, not only the screen.
        assertTrue(MessagesStorage.Companion.getInstance().getContactIds().blockingGet().contains(nodir));
    }
}
