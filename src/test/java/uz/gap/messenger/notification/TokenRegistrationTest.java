/*
 * Checks that a token passed to PushNotificationService.refreshToken reaches the server for the
 * signed-in user. Robolectric builds and creates the service directly instead of the system
 * starting it. The test polls the server's token map until the new value appears.
 */
package uz.gap.messenger.notification;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.connection.PushNotificationService;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class TokenRegistrationTest {

    @Test
    public void newTokenIsRegisteredWithTheServer() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998914000031", "Nodir", "Token");
        NotifySupport.signIn("998914000031");

        Robolectric.buildService(PushNotificationService.class).create().get().refreshToken("fresh-token-31");
        idleUntil("the new token on the server", () -> server.deviceTokens(me).containsValue("fresh-token-31"));
        // The exact list requires two entries in the user's token map, both holding the new token,
        // so no other value may remain.
        assertEquals(List.of("fresh-token-31", "fresh-token-31"), List.copyOf(server.deviceTokens(me).values()));
    }
}
