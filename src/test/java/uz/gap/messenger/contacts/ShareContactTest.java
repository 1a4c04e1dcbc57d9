/*
 * Checks sharing a contact into a chat. The chat with Zed Kamol is opened from Contacts, and the
 * attach button's Contact option leads to a share list. Tapping Bek Aliyev there sends him as a
 * contact card. The test reads the card from the server's stored media, then waits for the same
 * card to show as a delivered message in the open chat.
 */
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

import codec.frame.Messages;
import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.dataLayer.MessageDeliveryState;
import uz.gap.messenger.media.attachment.ContactAttachment;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.fragments.ConversationFragment;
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

        // The attach button is found as the ImageView whose drawable was created from
        // ic_chat_attach.
        find(screen(activity, "conversation"), ImageView.class,
                v -> v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.ic_chat_attach)
                .performClick();
        withText(screen(activity, "conversation"), "Contact").performClick();
        idleUntil("the contacts to share", () -> names(activity, "shareContact").size() == 3);
        ContactsTestSupport.clickRow(activity, "shareContact", "Bek Aliyev");

        // With base 9989000013, Zed's number is base plus "02", and his id keys the server's
        // message and media lookups.
        long zed = server.userId("998900001302");
        idleUntil("the contact message", () -> !server.messages(me, zed).isEmpty());
        List<Messages.MessageMediaBase> media = server.mediaRecords(zed, me);
        assertEquals(1, media.size());
        Messages.MessageMediaUserContact card = (Messages.MessageMediaUserContact) media.get(0);
        // The card must carry Bek's server id, his first and last names, and his number as digits,
        // 998900001303.
        assertEquals(List.of(server.userId("998900001303"), "Bek", "Aliyev", "998900001303"),
                List.of(card.getUserId(), card.getFirstName(), card.getLastName(), card.getPhoneNumber()));

        ConversationFragment chat = (ConversationFragment) activity.getSupportFragmentManager().findFragmentByTag("conversation");
        // The chat's list must gain a delivered item with view type 5 whose attachments equal a
        // one-element list holding a ContactAttachment built from the card's values.
        idleUntil("the delivered contact message in the chat", () -> chat.getMessagesListView().getMessageItems().stream().anyMatch(item ->
                item.getMessage().getDeliveryState() == MessageDeliveryState.DELIVERED && item.getPhantomMessage().getViewType() == 5
                        && item.getMessage().getAttachments().equals(List.of(new ContactAttachment(card.getUserId(), "Bek", "Aliyev", "998900001303", 0)))));
    }
}
