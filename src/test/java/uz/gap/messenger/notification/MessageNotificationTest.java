/*
 * Checks that a message from another user that arrives while the main screen is open yields
 * exactly one notification once its push is delivered. The notification must use the default
 * message channel, with the sender's name as title and the text as body.
 */
package uz.gap.messenger.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MessageNotificationTest {

    @Test
    public void messageFromAnotherUserOnTheMainScreenPostsANotification() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998914000001", "Nodir", "Main");
        long bob = server.addUser("998914000002", "Bob", "Sender");
        NotifySupport.signIn("998914000001");
        View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();

        server.sendText(bob, me, "Salom from Bob");
        // The push is delivered only after the message shows on the main screen, so the
        // notification is tested with the message already received.
        idleUntil("the message on the main screen", () -> withText(root, "Salom from Bob") != null);
        NotifySupport.deliverPush();

        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // Exactly one channel and one notification must exist, so a second post for the same
        // message fails the test.
        assertEquals(1, notifications.getNotificationChannels().size());
        assertEquals(1, notifications.getAllNotifications().size());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("uz.gap.messenger.ui.notification.message.default", posted.getChannelId());
        // The title is the sender's first and last name joined by a space.
        assertEquals("Bob Sender", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Salom from Bob", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
