/*
 * Checks the Calls page's entries for an incoming call and an outgoing call, and that tapping an
 * entry calls the peer back. Bob calls Ann, she accepts, the call runs a little over a second, and
 * Bob hangs up. The top row must then show a status icon rotated 180 degrees and "Hangup" with the
 * duration. Tapping that row starts a call to Bob, which Ann ends herself; the new top row must
 * show an unrotated icon and "Missed".
 */
package uz.gap.messenger.ui.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CallLogsTest {

    @Test
    public void theCallsPageListsEachCallsDirectionOutcomeAndDurationAndATapCallsBack() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998913000031", "Ann", "Logger");
        long bob = server.addUser("998913000032", "Bob", "Friend");
        ActivityController<MainActivity> main = CallsSupport.startWithContacts("998913000031", "998913000032");

        long incoming = server.call(bob, me);
        CallActivity screen = CallsSupport.callScreen();
        main.pause().stop();
        idleUntil("the incoming call", () -> screen.findViewById(R.id.call_accept).isShown());
        screen.findViewById(R.id.call_accept).performClick();
        idleUntil("the media connection", () -> server.callConnected(incoming, bob, me));
        // Sleeping 1.1 s of real time gives the call at least one full second, so its duration
        // reads 00:01 or a little more.
        Thread.sleep(1100);
        server.hangUp(bob, incoming);
        idleUntil("the call ended", () -> CallsSupport.status(screen).equals(screen.getString(R.string.call_status_ended)));

        RecyclerView log = CallsSupport.callsPage(main, 1);
        // The incoming entry's status icon must be turned 180 degrees; the outgoing callback's
        // icon is checked at 0 below.
        assertEquals(180f, log.getChildAt(0).findViewById(R.id.imageViewStatus).getRotation(), 0f);
        // The pattern accepts 00:01 to 00:03, leaving up to two extra seconds for thread timing
        // around the hang-up.
        assertTrue(subtitle(log, 0), subtitle(log, 0).matches("Hangup, 00:0[1-3]"));

        // Row 0 is the call with Bob that just ended.
        log.getChildAt(0).performClick();
        CallActivity again = CallsSupport.callScreen();
        main.pause().stop();
        // The callback must be the second call on the server, with Bob as a member.
        idleUntil("the call back on the server", () -> server.calls().size() == 2 && server.callMembers(server.calls().get(1)).containsKey(bob));
        again.findViewById(R.id.call_hangup).performClick();
        idleUntil("the call back ended", () -> server.callMembers(server.calls().get(1)).get(me) == CallsSupport.ENDED);

        log = CallsSupport.callsPage(main, 2);
        assertEquals(0f, log.getChildAt(0).findViewById(R.id.imageViewStatus).getRotation(), 0f);
        // An outgoing call that Ann ended before Bob answered is listed as "Missed".
        assertEquals("Missed", subtitle(log, 0));
    }

    private static String subtitle(RecyclerView log, int row) {
        return ((TextView) log.getChildAt(row).findViewById(R.id.textViewSubTitle)).getText().toString();
    }
}
