/*
 * A Robolectric test sends a place through MediaSupport.sendPlace and waits for the server to
 * record it as "geo:<lat>,<lng>". It then taps the location cell that appears in the chat. Last,
 * it checks that the fragment tagged "location" is resumed and shows the coordinates.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertNotNull;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.media.attachment.LocationAttachment;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.conversation.messages.MessageView;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SendLocationTest {

    @Test
    public void aPickedPlaceIsSentAndItsMessageOpensTheLocationScreen() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909212001", "Lola", "Walker");
        long bob = server.addUser("998909212002", "Bob", "Finder");
        server.sendText(bob, me, "where are you?");
        ConversationSupport.signIn("998909212001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Finder");

        // The latitude and longitude go in as strings and reach the server in the same text, as
        // the exact "geo:" match below requires.
        MediaSupport.sendPlace(activity, chat, "41.3111", "69.2797");

        idleUntil("the place on the server", () -> server.media(bob, me).contains("geo:41.3111,69.2797"));
        idleUntil("the location cell", () -> MediaSupport.cell(chat, LocationAttachment.class) != null);
        MessageView cell = MediaSupport.cell(chat, LocationAttachment.class);
        MediaSupport.tap(cell, cell.phantomMessageLayout.getGeo());
        // The fragment must be both added and resumed, since the view read below is only checked
        // once the screen is fully shown.
        idleUntil("the location screen", () -> activity.getSupportFragmentManager().findFragmentByTag("location") != null
                && activity.getSupportFragmentManager().findFragmentByTag("location").isResumed());
        // The screen formats each coordinate to six decimal places, so "41.3111" is shown as
        // "41.311100".
        assertNotNull(withText(activity.getSupportFragmentManager().findFragmentByTag("location").requireView(), "41.311100, 69.279700"));
    }
}
