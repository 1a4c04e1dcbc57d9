/*
 * Checks that an audio message from another user is downloaded without a tap, matches the sent
 * bytes, reports a 3-second duration, and starts playing when its audio view is tapped. The WAV is
 * written to the activity's cache directory, so the activity is built before the server sends it.
 * Robolectric's ShadowMediaPlayer is then given media info for the cached file's path, since the
 * shadow player needs that before it will play a data source.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
public class ReceiveAudioTest {

    @Test
    public void anAudioFromAUserDownloadsByItselfAndPlaysOnATap() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909216001", "Jasur", "Listener");
        long bob = server.addUser("998909216002", "Bob", "Singer");
        ConversationSupport.signIn("998909216001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 3 passed to MediaSupport.wav is checked below as a getDuration of 3, and matches the
        // 3000 ms registered with the player.
        byte[] song = Files.readAllBytes(MediaSupport.wav(activity.getCacheDir(), "song.wav", 3).toPath());
        server.sendAudio(bob, me, song);
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Singer");

        idleUntil("the audio cell", () -> MediaSupport.cell(chat, AudioAttachment.class) != null);
        MessageView cell = MediaSupport.cell(chat, AudioAttachment.class);
        AudioAttachment audio = (AudioAttachment) cell.phantomMessageLayout.getMessage().getAttachments().get(0);
        assertEquals(3, audio.getDuration());
        // The test only waits on the cache and never taps, so passing shows the download started
        // by itself.
        idleUntil("the audio downloaded by itself", () -> RemoteFilesManager.INSTANCE.isAlreadyCached(audio.getFile()));
        File cached = audio.getFile().getCacheFile();
        assertArrayEquals(song, Files.readAllBytes(cached.toPath()));

        // MediaInfo(3000, 0) is a 3000 ms duration with no preparation delay. It is keyed by the
        // cached file's path, the data source the player is expected to get.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        PhantomMessage.AudioComponent button = (PhantomMessage.AudioComponent) cell.phantomMessageLayout.getAudio().getComponent();
        MediaSupport.tap(cell, cell.phantomMessageLayout.getAudio());
        // Both the shared player and the cell's own button must report playing, so the view and
        // the player agree.
        idleUntil("the audio playing", () -> AudioHydraHead.INSTANCE.isPlaying() && button.isPlaying());
    }
}
