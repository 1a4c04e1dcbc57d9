/*
 * Runs an accepted one-to-one call and toggles the screen's mute and speaker buttons, checking
 * each against what it drives. Mute drives the enabled flag of the WebRTC microphone track, which
 * is read through reflection. Speaker drives the AudioManager's speakerphone. Each toggle is first
 * awaited through the button's activated state, and only then is the backing value asserted.
 */
package uz.gap.messenger.ui.calls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class MuteSpeakerTest {

    @Test
    public void inACallMuteSwitchesTheMicrophoneTrackAndSpeakerTheLoudspeaker() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long bob = server.addUser("998913000012", "Bob", "Talker");
        long me = server.addUser("998913000011", "Ann", "Caller");
        CallActivity call = CallsSupport.call(CallsSupport.startWithContacts("998913000011", "998913000012"), bob);
        idleUntil("the call on the server", () -> server.calls().size() == 1);
        long callId = server.calls().get(0);
        server.acceptCall(bob, callId);
        idleUntil("the media connection", () -> CallsSupport.showsDuration(call) && server.callConnected(callId, bob, me));
        View mute = call.findViewById(R.id.call_mute), speaker = call.findViewById(R.id.call_speaker);
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        // A connected call starts unmuted and on the loudspeaker, with the speaker button
        // activated.
        assertTrue(CallsSupport.microphone().enabled());
        assertTrue(speaker.isActivated());
        assertTrue(audio.isSpeakerphoneOn());

        mute.performClick();
        idleUntil("muted", mute::isActivated);
        // microphone() reads the current session's track again on each call, so every assertion
        // sees the live state.
        assertFalse(CallsSupport.microphone().enabled());
        speaker.performClick();
        idleUntil("the earpiece", () -> !speaker.isActivated());
        assertFalse(audio.isSpeakerphoneOn());
        // The second speaker tap checks that the switch works both ways, back to the loudspeaker.
        speaker.performClick();
        idleUntil("the loudspeaker", speaker::isActivated);
        assertTrue(audio.isSpeakerphoneOn());
        mute.performClick();
        idleUntil("unmuted", () -> !mute.isActivated());
        assertTrue(CallsSupport.microphone().enabled());
    }
}
