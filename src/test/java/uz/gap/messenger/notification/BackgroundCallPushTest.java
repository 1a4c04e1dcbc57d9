/*
 * Checks an incoming call while the app is in the background. The call's push brings up the call
 * screen showing the caller, and accepting there puts this user into the call on the server.
 */
package uz.gap.messenger.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.Manifest;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.calls.CallActivity;
import uz.gap.messenger.ui.calls.CallsSupport;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCallPushTest {
    /** A call member's state on the server when in the call (a CallState ordinal). */
    private static final int ONGOING = 11;

    @Test
    public void aCallInTheBackgroundRingsFromItsPushAndIsAccepted() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998914000031", "Nodir", "Away");
        long bob = server.addUser("998914000032", "Bob", "Caller");
        NotifySupport.signIn("998914000031");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Setting up the main activity and then pausing and stopping it sends the app to the
        // background. The server is then awaited until it sees the user disconnected.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        idleUntil("the app offline in the background", () -> !server.connected(me));

        long call = server.call(bob, me);
        // The push handed to the app carries the server's call id under "call_id".
        assertEquals(String.valueOf(call), NotifySupport.deliverPush().get("call_id"));
        CallActivity screen = CallsSupport.callScreen();
        idleUntil("the caller on the incoming call screen", () -> withText(screen.getWindow().getDecorView(), "Bob Caller") != null
                && screen.findViewById(R.id.call_accept).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.call_accept).performClick();
        // ONGOING is the member state the server reports once the user is in the call, and
        // callConnected must also hold between caller and callee.
        idleUntil("the call ongoing", () -> server.callMembers(call).get(me) == ONGOING && server.callConnected(call, bob, me));
    }
}
