/*
 * Drives an incoming call from a server-side caller through the call screen. The screen must show
 * the incoming state with a visible accept button while the server has the callee ringing.
 * Accepting must then bring both the screen's duration and the server's media connection.
 */
package uz.gap.messenger.ui.calls;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    @Test
    public void anAcceptedIncomingCallGoesOngoing() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998909320001", "Ann", "Callee");
        long bob = server.addUser("998909320002", "Bob", "Caller");
        CallsSupport.start("998909320001");
        long call = server.call(bob, me);
        CallActivity screen = CallsSupport.callScreen();
        idleUntil("incoming", () -> CallsSupport.status(screen).equals(screen.getString(R.string.call_status_incoming))
                && screen.findViewById(R.id.call_accept).getVisibility() == View.VISIBLE);
        // RINGING is ordinal 2, and the callee's member entry reaches it before any tap on the
        // screen.
        assertEquals(CallsSupport.RINGING, (int) server.callMembers(call).get(me));

        screen.findViewById(R.id.call_accept).performClick();
        idleUntil("the media connection", () -> CallsSupport.showsDuration(screen) && server.callConnected(call, bob, me));
        // ONGOING (11) is checked only after both the screen and the server report the connection.
        assertEquals(CallsSupport.ONGOING, (int) server.callMembers(call).get(me));
    }
}
