/*
 * Both tests accept an incoming call from Bob and then end it from the server's side. The first
 * checks the screen's ended state, that my member entry is ENDED, and that the call manager no
 * longer reports a call. The second checks that the audio focus requested during the call is the
 * very request abandoned when it ends.
 */
package uz.gap.messenger.ui.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.R;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteHangUpTest {

    @Test
    public void theCallEndsWhenTheOtherSideHangsUp() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998909350001", "Ann", "Stays");
        long bob = server.addUser("998909350002", "Bob", "Leaves");
        CallsSupport.start("998909350001");
        long call = server.call(bob, me);
        CallActivity screen = CallsSupport.callScreen();
        idleUntil("incoming", () -> CallsSupport.status(screen).equals(screen.getString(R.string.call_status_incoming)));
        screen.findViewById(R.id.call_accept).performClick();
        // Only the screen's duration is awaited here, not the server's media connection.
        idleUntil("ongoing", () -> CallsSupport.showsDuration(screen));

        server.hangUp(bob, call);
        idleUntil("the call ended", () -> CallsSupport.status(screen).equals(screen.getString(R.string.call_status_ended)));
        assertEquals(CallsSupport.ENDED, (int) server.callMembers(call).get(me));
        // isInCall is read right after the ended status shows, so the manager must have cleared
        // its call by then.
        assertFalse(GapApplication.Companion.instance().getCallManager2().isInCall());
    }

    @Test
    public void theEndedCallGivesTheAudioFocusBack() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998909350011", "Ann", "Listens");
        long bob = server.addUser("998909350012", "Bob", "Hangs");
        CallsSupport.start("998909350011");
        long call = server.call(bob, me);
        CallActivity screen = CallsSupport.callScreen();
        idleUntil("incoming", () -> CallsSupport.status(screen).equals(screen.getString(R.string.call_status_incoming)));
        screen.findViewById(R.id.call_accept).performClick();
        idleUntil("ongoing", () -> CallsSupport.showsDuration(screen));
        // Robolectric's audio manager shadow records focus requests and abandons, so the call's
        // audio focus can be checked without a device.
        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
        assertNotNull(audio.getLastAudioFocusRequest());

        server.hangUp(bob, call);
        idleUntil("the call ended", () -> CallsSupport.status(screen).equals(screen.getString(R.string.call_status_ended)));
        // assertSame requires the very request object the call asked focus with to be abandoned,
        // not merely an equal one.
        assertSame(audio.getLastAudioFocusRequest().audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
    }
}
