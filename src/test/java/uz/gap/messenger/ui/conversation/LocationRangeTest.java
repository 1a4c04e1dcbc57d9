/*
 * Checks that the place picker refuses a latitude beyond ±90. It must show a toast that names both
 * allowed ranges, stay open, and send nothing to the server. The steps match
 * MediaSupport.sendPlace, written out in place.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationRangeTest {

    @Test
    public void aLatitudeBeyondNinetyIsRefusedAndNothingIsSent() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909215001", "Sardor", "Far");
        long bob = server.addUser("998909215002", "Bob", "Near");
        server.sendText(bob, me, "where?");
        ConversationSupport.signIn("998909215001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Near");

        chat.getChatRootView().getChatInputView().getChildAt(0).performClick(); // the attach button
        // The Location entry of the attach panel is found by its text anywhere under the chat's
        // root view.
        withText(chat.getChatRootView(), "Location").performClick();
        idleUntil("the place picker", () -> activity.getSupportFragmentManager().findFragmentByTag("shareLocation") != null);
        View picker = activity.getSupportFragmentManager().findFragmentByTag("shareLocation").requireView();
        // The two fields are told apart by their hints. The latitude 91 is one past the limit
        // while the longitude is in range, so only the latitude can cause the refusal.
        find(picker, EditText.class, e -> "Latitude".contentEquals(e.getHint())).setText("91");
        find(picker, EditText.class, e -> "Longitude".contentEquals(e.getHint())).setText("69.2797");
        withText(picker, "Send location").performClick();
        // The refusal is a toast, so the wait polls Robolectric's record of the latest toast text.
        idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Latitude must be within ±90 and longitude within ±180", ShadowToast.getTextOfLatestToast());
        // The picker fragment is still resumed, so the refusal did not close it.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("shareLocation").isResumed());
        // The expected list has a single entry, for the one seeded message, so a location that
        // reached the server would add another.
        assertEquals(List.of(""), server.media(bob, me));
    }
}
