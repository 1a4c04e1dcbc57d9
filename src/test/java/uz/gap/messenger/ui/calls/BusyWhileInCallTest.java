/*
 * Checks that a second incoming call during an active call is declined as busy while the first
 * call goes on. Bob's call is accepted from the incoming screen. Carol then calls, and the server
 * must record BUSY as the end reason for Carol and the busy status for Ann in that call. Ann must
 * stay ongoing in the first call, with the duration still on screen.
 */
package uz.gap.messenger.ui.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class BusyWhileInCallTest {

    @Test
    public void aSecondIncomingCallIsDeclinedBusyWhileACallRuns() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998909340001", "Ann", "Talking");
        long bob = server.addUser("998909340002", "Bob", "First");
        long carol = server.addUser("998909340003", "Carol", "Second");
        CallsSupport.start("998909340001");
        long first = server.call(bob, me);
        CallActivity screen = CallsSupport.callScreen();
        idleUntil("incoming", () -> CallsSupport.status(screen).equals(screen.getString(R.string.call_status_incoming)));
        screen.findViewById(R.id.call_accept).performClick();
        idleUntil("the first call ongoing", () -> CallsSupport.showsDuration(screen));

        long second = server.call(carol, me);
        idleUntil("the second call declined", () -> "BUSY".equals(server.callEndReason(carol, second)));
        // The casts unbox the server's member status values to int for comparison with the
        // CallsSupport constants.
        assertEquals(CallsSupport.BUSY, (int) server.callMembers(second).get(me));
        assertEquals(CallsSupport.ONGOING, (int) server.callMembers(first).get(me));
        // The ongoing call's screen still shows its duration, so the busy decline did not disturb
        // it.
        assertTrue(CallsSupport.showsDuration(screen));
    }
}
