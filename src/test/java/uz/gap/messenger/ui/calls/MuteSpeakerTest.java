package uz.gap.messenger.ui.calls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MuteSpeakerTest {

    @Test
    public void muteSwitchesTheMicrophoneTrackAndSpeakerTheLoudspeaker() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long bob = server.addUser("998913000012", "Bob", "Talker");
        CallJobsSupport.signIn("998913000011", "998913000012");
        CallActivity call = CallJobsSupport.call(Robolectric.buildActivity(MainActivity.class).setup(), bob);
        idleUntil("waiting for Bob", () -> CallJobsSupport.status(call).equals("Waiting…"));
        View mute = call.findViewById(R.id.call_mute), speaker = call.findViewById(R.id.call_speaker);
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(CallJobsSupport.microphone().enabled());
        assertTrue(speaker.isActivated());
        assertTrue(audio.isSpeakerphoneOn());

        mute.performClick();
        idleUntil("muted", mute::isActivated);
        assertFalse(CallJobsSupport.microphone().enabled());
        speaker.performClick();
        idleUntil("the earpiece", () -> !speaker.isActivated());
        assertFalse(audio.isSpeakerphoneOn());
        speaker.performClick();
        idleUntil("the loudspeaker", speaker::isActivated);
        assertTrue(audio.isSpeakerphoneOn());
        mute.performClick();
        idleUntil("unmuted", () -> !mute.isActivated());
        assertTrue(CallJobsSupport.microphone().enabled());
    }
}
