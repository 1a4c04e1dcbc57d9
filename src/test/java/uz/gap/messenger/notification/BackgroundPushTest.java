/*
 * Checks that a push to an app in the background leads to the waiting message being stored, after
 * which the connection drops again and the service flag is cleared.
 */
package uz.gap.messenger.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.dataLayer.Message2;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPushTest {

    @Test
    public void pushInTheBackgroundConnectsAndStoresTheMessage() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998914000021", "Nodir", "Away");
        long bob = server.addUser("998914000022", "Bob", "Pusher");
        NotifySupport.signIn("998914000021");
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        idleUntil("the app offline in the background", () -> !server.connected(me));

        // The message is sent only after the server sees the app offline, so the app can receive
        // it only by way of the push.
        server.sendText(bob, me, "While you were away");
        NotifySupport.deliverPush();
        TargetPeer chat = TargetPeer.Companion.ofUser(bob);
        idleUntil("the message stored", () -> !stored(chat).isEmpty());
        assertEquals("While you were away", stored(chat).get(0).getMessage());
        // Handling the push must not leave the app connected: the server sees it offline again and
        // the service-active flag reads false.
        idleUntil("the connection stopped again", () -> !server.connected(me));
        assertFalse(GapApplication.getServiceActive().get());
    }

    private static List<Message2> stored(TargetPeer chat) {
        // blockingGet waits for the storage query, so the wait condition can check the returned
        // list directly.
        return MessagesStorage.Companion.getInstance().getMessages(chat, Integer.MAX_VALUE, 10).blockingGet();
    }
}
