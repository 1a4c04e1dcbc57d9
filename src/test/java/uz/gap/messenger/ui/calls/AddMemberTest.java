/*
 * Checks that adding a contact from a running call's screen calls that contact into the same call.
 * Ann calls Bob and Bob accepts, and the test waits for the duration on screen, the server's media
 * link and two conference tiles. After Carl is added, the server must list him as a member and a
 * third tile must appear before he accepts; his acceptance must then give a media link to Ann.
 */
package uz.gap.messenger.ui.calls;

import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.view.View;
import android.view.ViewGroup;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class AddMemberTest {

    @Test
    public void aContactAddedFromTheCallScreenJoinsTheCallWithAThirdTile() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998913000021", "Ann", "Host");
        long bob = server.addUser("998913000022", "Bob", "First");
        long carl = server.addUser("998913000023", "Carl", "Third");
        CallActivity call = CallsSupport.call(CallsSupport.startWithContacts("998913000021", "998913000022", "998913000023"), bob);
        idleUntil("the call on the server", () -> server.calls().size() == 1);
        // The server holds exactly one call, the one Ann placed.
        long callId = server.calls().get(0);
        server.acceptCall(bob, callId);
        // Both the on-screen duration and the server's media link are awaited, so the call counts
        // as connected on each side.
        idleUntil("the media connection", () -> CallsSupport.showsDuration(call) && server.callConnected(callId, bob, me));
        ViewGroup conference = call.findViewById(R.id.call_conference);
        idleUntil("two tiles", () -> CallsSupport.tiles(conference) == 2);

        CallsSupport.addMember(call, "Carl Third");

        idleUntil("Carl called", () -> server.callMembers(callId).containsKey(carl));
        // This wait comes before acceptCall, so Carl's tile must appear while he is only invited.
        idleUntil("three tiles", () -> CallsSupport.tiles(conference) == 3);
        server.acceptCall(carl, callId);
        idleUntil("Carl's media connection", () -> server.callConnected(callId, carl, me));
    }
}
