/*
 * Robolectric tests drive the conversation screen against an in-process MessengerServer to check
 * how audio is sent. The first picks a WAV file through the attach menu's chooser intent. It
 * checks that the server got exactly those bytes, then taps the audio cell to play and pause it.
 * The second feeds a fake microphone through ShadowAudioRecord and holds the mic button for over a
 * second. It then checks that the uploaded WAV holds only whole microphone reads after its header.
 * Each test creates its users on the server, signs in, builds MainActivity and opens the chat
 * before it acts.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import uz.gap.messenger.media.attachment.AudioAttachment;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.thumbnail.AudioHydraHead;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.conversation.messages.MessageView;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;
import uz.gap.messenger.ui.messagestatus.PhantomMessage;

@RunWith(RobolectricTestRunner.class)
public class SendAudioTest {

    @Test
    public void aPickedAudioFileIsSentAndItsPlayButtonPlaysIt() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909211001", "Aziz", "Sender");
        long bob = server.addUser("998909211002", "Bob", "Listener");
        // The peer's text gives the signed-in user a conversation with the peer before the app
        // starts, which openChat then opens by the peer's name.
        server.sendText(bob, me, "send me a song");
        server.refuseDownloads(true); // the sender plays its own copy, never downloading it back
        ConversationSupport.signIn("998909211001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Listener");

        // The song is handed to the app below as a FileProvider content URI, the form a real
        // picker returns, rather than as a plain file path.
        File song = MediaSupport.wav(activity.getCacheDir(), "song.wav", 2);
        // Child 0 of the chat input view is the attach button; clicking it shows the menu whose
        // "Audio" entry is clicked next.
        chat.getChatRootView().getChatInputView().getChildAt(0).performClick();
        withText(chat.requireView(), "Audio").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        // Delivers RESULT_OK with the song's URI back to the activity as the picker's answer,
        // which starts the upload.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(activity, "uz.gap.messenger.files", song)));

        // Server media entries are strings like "audio:<fileId>"; the wait ends once any audio
        // entry appears in the conversation.
        idleUntil("the audio on the server", () -> server.media(bob, me).stream().anyMatch(m -> m.startsWith("audio:")));
        List<String> media = server.media(bob, me);
        // The last entry is the newest, and the text after "audio:" is the file id, so "audio:17"
        // gives 17.
        long fileId = Long.parseLong(media.get(media.size() - 1).substring("audio:".length()));
        // The server holds the picked bytes unchanged, with no re-encoding on the way up.
        assertArrayEquals(Files.readAllBytes(song.toPath()), server.file(fileId));

        idleUntil("the audio cell", () -> MediaSupport.cell(chat, AudioAttachment.class) != null);
        MessageView cell = MediaSupport.cell(chat, AudioAttachment.class);
        AudioAttachment audio = (AudioAttachment) cell.phantomMessageLayout.getMessage().getAttachments().get(0);
        assertEquals(fileId, audio.getFile().getRemote().getVolumeId());
        // With downloads refused, the file can only be in the cache because the sender kept its
        // own copy when sending.
        assertTrue(RemoteFilesManager.INSTANCE.isAlreadyCached(audio.getFile()));
        // Robolectric's ShadowMediaPlayer plays only data sources that have MediaInfo registered,
        // so the cached path is given a 2000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getFile().getCacheFile().getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        PhantomMessage.AudioComponent button = (PhantomMessage.AudioComponent) cell.phantomMessageLayout.getAudio().getComponent();
        assertFalse(button.isPlaying());

        // The first tap must start both the shared player and the button's own playing state; the
        // second tap must stop both.
        MediaSupport.tap(cell, cell.phantomMessageLayout.getAudio());
        idleUntil("the audio playing", () -> AudioHydraHead.INSTANCE.isPlaying() && button.isPlaying());
        MediaSupport.tap(cell, cell.phantomMessageLayout.getAudio());
        idleUntil("the audio paused", () -> !AudioHydraHead.INSTANCE.isPlaying() && !button.isPlaying());
    }

    @Test
    public void aVoiceRecordingSendsOnlyTheBytesTheMicrophoneGave() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909211003", "Aziz", "Speaker");
        long bob = server.addUser("998909211004", "Bob", "Hearer");
        server.sendText(bob, me, "say something");
        ConversationSupport.signIn("998909211003");
        // Granting RECORD_AUDIO lets the press below start recording without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone hands over 20 ms of sound (640 bytes of 7) at a time, as a real one returns what it has.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Sleeping 20 ms per read makes recording run at real-time pace, so the length
                // recorded follows wall-clock time.
                LockSupport.parkNanos(20_000_000);
                Arrays.fill(data, offset, offset + 640, (byte) 7);
                return 640;
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Hearer");

        View mic = ((ViewGroup) chat.getChatRootView().getChatInputView().getChildAt(2)).getChildAt(2);
        // Wall-clock time is used because the fake microphone sleeps in real time, not in
        // Robolectric's paused clock.
        long start = System.currentTimeMillis();
        // The mic is press-and-hold: ACTION_DOWN starts recording, and the ACTION_UP after more
        // than 1300 ms stops it and sends.
        mic.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleUntil("over a second recorded", () -> System.currentTimeMillis() - start > 1300);
        mic.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));

        idleUntil("the voice on the server", () -> server.media(bob, me).stream().anyMatch(m -> m.startsWith("audio:")));
        List<String> media = server.media(bob, me);
        byte[] wav = server.file(Long.parseLong(media.get(media.size() - 1).substring("audio:".length())));
        // A WAV header is 44 bytes, so the file must carry more than one 640-byte read of sound.
        assertTrue(wav.length > 44 + 640);
        // The sound data must be whole reads only, so 44 + 41600 bytes passes while 44 + 41700
        // fails.
        assertEquals(0, (wav.length - 44) % 640);
        // Every data byte must be the microphone's 7; a zero or any other value would mean padding
        // or unfilled buffer bytes were sent.
        for (int i = 44; i < wav.length; i++) assertEquals("byte " + i, 7, wav[i]);
    }
}
