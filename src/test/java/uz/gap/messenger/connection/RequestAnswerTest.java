/*
 * Checks that the timeline point the app reads through the current-state request moves when the
 * server records a message for the signed-in account.
 */
package uz.gap.messenger.connection;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.ConnectionTestSupport.serverPoint;
import static uz.gap.messenger.ConnectionTestSupport.signIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class RequestAnswerTest {

    /** The current-state request (FlagRecord) comes back parsed, with the server's timeline point. */
    @Test
    public void currentStateFollowsTheServersTimeline() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = signIn("998901230001");
        // Read through the app, so parsing of the answer is tested as well.
        long before = serverPoint();
        server.sendText(server.addUser("998901230002", "Bobur", "Karimov"), me, "salom");
        // A single text sent to this account must advance the point by exactly 1.
        assertEquals(before + 1, serverPoint());
    }
}
