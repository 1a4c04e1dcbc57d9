/*
 * Checks that a message arriving for the chat open on screen leaves the notification tray empty.
 * The server gets two users, the app signs in as the first, and the test waits for Bob's first
 * message to reach local storage. It then opens MainActivity on Bob's chat and waits until
 * TargetPeerHolder reports that peer. A second message is sent and stored before deliverPush runs,
 * so the push arrives for a chat that is both open and already up to date.
 */
package uz.gap.messenger.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;
import uz.gap.messenger.ui.notification.TargetPeerHolder;

@RunWith(RobolectricTestRunner.class)
public class OpenChatPushTest {

    @Test
    public void pushForTheOpenChatPostsNoNotification() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998914000041", "Nodir", "Open");
        long bob = server.addUser("998914000042", "Bob", "Chatting");
        NotifySupport.signIn("998914000041");
        TargetPeer chat = TargetPeer.Companion.ofUser(bob);
        server.sendText(bob, me, "Hi");
        // A count of 1 shows the session receives messages before any screen opens, so the later
        // count of 2 can only come from the second send.
        idleUntil("Bob's first message", () -> stored(chat) == 1);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("peer_user_id", bob);
        Robolectric.buildActivity(MainActivity.class, open).setup();
        idleUntil("the chat with Bob open", () -> chat.equals(TargetPeerHolder.INSTANCE.getTargetPeer().get()));

        server.sendText(bob, me, "You are here");
        idleUntil("the message stored", () -> stored(chat) == 2);
        NotifySupport.deliverPush();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Zero posted notifications means the push was suppressed; a notification for any chat at
        // all would fail this check.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    private static int stored(TargetPeer chat) {
        // blockingGet waits on the calling thread until the storage query emits, so idleUntil's
        // condition reads a settled count.
        return MessagesStorage.Companion.getInstance().getMessages(chat, Integer.MAX_VALUE, 10).blockingGet().size();
    }
}
