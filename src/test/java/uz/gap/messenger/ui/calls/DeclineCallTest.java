/*
 * Checks that hanging up on an incoming call before accepting it declines the call. The callee
 * becomes busy on the server, and the caller's side ends with the reason BUSY.
 */
package uz.gap.messenger.ui.calls;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class DeclineCallTest {

    @Test
    public void aDeclinedIncomingCallIsBusyForTheCaller() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998909330001", "Ann", "Callee");
        long bob = server.addUser("998909330002", "Bob", "Caller");
        CallsSupport.start("998909330001");
        long call = server.call(bob, me);
        CallActivity screen = CallsSupport.callScreen();
        idleUntil("incoming", () -> CallsSupport.status(screen).equals(screen.getString(R.string.call_status_incoming)));

        screen.findViewById(R.id.call_hangup).performClick();
        // Waits on the server rather than on the screen, because the decline is only proven once
        // my member entry reads BUSY (8).
        idleUntil("the call declined", () -> server.callMembers(call).get(me) == CallsSupport.BUSY);
        assertEquals(CallsSupport.ENDED, (int) server.callMembers(call).get(bob));
        assertEquals("BUSY", server.callEndReason(bob, call));
    }
}
