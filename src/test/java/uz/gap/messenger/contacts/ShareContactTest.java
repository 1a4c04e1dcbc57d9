package uz.gap.messenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;
import static uz.gap.messenger.contacts.ContactsTestSupport.names;
import static uz.gap.messenger.contacts.ContactsTestSupport.screen;

import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareContactTest {

    @Test
    public void sharedContactGoesIntoTheChat() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = ContactsTestSupport.signedInWithContacts("9989000013");
        MainActivity activity = ContactsTestSupport.openContacts();
        ContactsTestSupport.clickRow(activity, "contacts", "Zed Kamol");
        idleUntil("the chat", () -> screen(activity, "conversation") != null);

        find(screen(activity, "conversation"), ImageView.class,
                v -> v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.ic_chat_attach)
                .performClick();
        withText(screen(activity, "conversation"), "Contact").performClick();
        idleUntil("the contacts to share", () -> names(activity, "shareContact").size() == 3);
        ContactsTestSupport.clickRow(activity, "shareContact", "Bek Aliyev");

        long zed = server.userId("998900001302");
        idleUntil("the contact message", () -> !server.messages(me, zed).isEmpty());
        assertEquals(List.of("Bek Aliyev\n998900001303"), server.messages(zed, me));
    }
}
