/*
 * Lets one incoming call ring for 30 seconds of main looper time and checks that it ends as
 * MISSED. It then accepts a second call and checks that the same 30 seconds after it connects
 * leave it ongoing.
 */
package uz.gap.messenger.ui.calls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class UnansweredIncomingCallTest {

    /** The timeout of a call the user is given runs from its start; a call answered before it stays on. */
    @Test
    public void anIncomingCallLeftRingingEndsAsMissedButAnAnsweredOneOutlivesTheTimeout() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998913000041", "Ann", "Busy");
        long bob = server.addUser("998913000042", "Bob", "Caller");
        CallsSupport.start("998913000041");

        long first = server.call(bob, me);
        CallActivity screen = CallsSupport.callScreen();
        idleUntil("incoming", () -> CallsSupport.status(screen).equals(screen.getString(R.string.call_status_incoming)));
        // No tap is made, so this call can only end through the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil("the missed call", () -> CallsSupport.status(screen).equals(screen.getString(R.string.call_status_missed)));
        assertEquals("MISSED", server.callEndReason(bob, first));

        long second = server.call(bob, me);
        CallActivity again = CallsSupport.callScreen();
        // isShown needs the accept button and all its parents to be visible, which marks the new
        // screen as ready for the tap.
        idleUntil("incoming again", () -> again.findViewById(R.id.call_accept).isShown());
        again.findViewById(R.id.call_accept).performClick();
        idleUntil("the media connection", () -> server.callConnected(second, bob, me));
        // These 30 seconds start after the answer, and the call must stay on, showing its duration
        // and ONGOING on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil("still on", () -> CallsSupport.showsDuration(again));
        assertEquals(CallsSupport.ONGOING, (int) server.callMembers(second).get(me));
    }
}
