/*
 * Checks that tapping a message notification opens that chat. Sending the notification's content
 * intent must start LauncherActivity with the sender's id. The launcher must then start
 * MainActivity, and MainActivity built with that intent must set the sender as the target peer.
 * Each step is replayed by hand from the intent the previous step recorded.
 */
package uz.gap.messenger.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.LauncherActivity;
import uz.gap.messenger.ui.main.MainActivity;
import uz.gap.messenger.ui.notification.TargetPeerHolder;

@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    @Test
    public void tappingTheNotificationOpensThatChat() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998914000011", "Nodir", "Tap");
        long bob = server.addUser("998914000012", "Bob", "Writer");
        NotifySupport.signIn("998914000011");
        View main = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        server.sendText(bob, me, "Open me");
        idleUntil("the message on the main screen", () -> withText(main, "Open me") != null);
        NotifySupport.deliverPush();

        Application app = RuntimeEnvironment.getApplication();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // Sending the PendingIntent records its activity start on the application's shadow, which
        // is read next.
        posted.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        // -1 is only the default returned when the extra is missing.
        assertEquals(bob, tap.getLongExtra("peer_user_id", -1));

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, tap).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built with the exact intent the launcher started, not a fresh one.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // The target peer is polled until set, then compared with Bob's user peer.
        idleUntil("the chat with Bob", () -> TargetPeerHolder.INSTANCE.getTargetPeer().get() != null);
        assertEquals(TargetPeer.Companion.ofUser(bob), TargetPeerHolder.INSTANCE.getTargetPeer().get());
    }
}
