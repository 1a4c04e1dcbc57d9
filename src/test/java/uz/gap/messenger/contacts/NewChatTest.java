/*
 * Checks the New Chat screen opened from the drawer. Its list shows the three users, its New Group
 * entry opens the member picker, and a contact row leads to the chat with that user.
 */
package uz.gap.messenger.contacts;

import static org.junit.Assert.assertNotNull;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;
import static uz.gap.messenger.contacts.ContactsTestSupport.names;
import static uz.gap.messenger.contacts.ContactsTestSupport.screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.R;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class NewChatTest {

    @Test
    public void newChatOpensAChatOrGoesOnToANewGroup() throws Exception {
        ContactsTestSupport.signedInWithContacts("9989000015");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactsTestSupport.drawerItem(activity.getWindow().getDecorView(), "New Chat");
        // The screen is found by the tag "newChat" and counts as ready once three rows show.
        idleUntil("the contacts", () -> names(activity, "newChat").size() == 3);

        screen(activity, "newChat").findViewById(R.id.layoutNewGroup).performClick();
        idleUntil("the group members", () -> screen(activity, "selectUserForNewGroup") != null);
        // clickRow still searches the newChat screen's list, which its tag still finds while the
        // member picker is also present.
        ContactsTestSupport.clickRow(activity, "newChat", "Bek Aliyev");
        idleUntil("the chat", () -> screen(activity, "conversation") != null);
        assertNotNull(withText(screen(activity, "conversation"), "Bek Aliyev"));
    }
}
