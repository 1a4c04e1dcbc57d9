/*
 * A Robolectric test checks that a photo cell and an audio cell each end in the state of their own
 * transfer when both transfers fail at once. With downloads refused, the automatic fetches fail
 * and both cells first offer their download. The server is then stopped and both cells are tapped,
 * so both requests wait and show progress. When the server comes back, both requests are refused
 * over the same connection. Once the looper has run, both cells must return to DOWNLOAD. The
 * helper methods read the two cells and combine their transfer-button states into one string for
 * comparison.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.graphics.Color;
import android.os.Looper;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import uz.gap.messenger.media.attachment.AudioAttachment;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.components.CircleGProgressBar.State;
import uz.gap.messenger.ui.conversation.messages.MessageView;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

/** Each media cell ends in the state of its own transfer, also when two transfers end together. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransfersEndTogetherTest {

    @Test
    public void aPhotoAndAnAudioRefusedTogetherBothOfferTheirDownloadAgain() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909624001", "Ann", "Waiter");
        long bob = server.addUser("998909624002", "Bob", "Sender");
        // Downloads are refused before any media exists, so the app's automatic fetches of both
        // files fail.
        server.refuseDownloads(true);
        server.sendPhoto(bob, me, MediaSupport.jpeg(320, 240, Color.GREEN));
        server.sendAudio(bob, me, Files.readAllBytes(MediaSupport.wav(RuntimeEnvironment.getApplication().getCacheDir(), "song.wav", 2).toPath()));
        ConversationSupport.signIn("998909624001");
        ConversationFragment chat = ConversationSupport.openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), "Bob Sender");
        // Both conditions are needed: ended proves no transfer still runs, and the states prove
        // each cell has turned back to DOWNLOAD.
        idleUntil("both downloads refused and offered again", () -> ended(chat) && states(chat).equals(State.DOWNLOAD + " " + State.DOWNLOAD));

        server.close(); // the taps' downloads wait for the server to come back
        MediaSupport.tapPhoto(MediaSupport.photoCell(chat));
        MediaSupport.tap(audioCell(chat), audioCell(chat).phantomMessageLayout.getAudio());
        // With the server down, both taps must show PROGRESS while their requests wait.
        idleUntil("both downloads shown running", () -> states(chat).equals(State.PROGRESS + " " + State.PROGRESS));
        server.start(); // downloads are still refused: both requests are refused on the same connection
        // The wait for both transfers to end runs before the main looper is idled, so the results
        // of both transfers can be queued together.
        MediaSupport.awaitOffLooper("both downloads refused", () -> ended(chat));
        // Idling the main looper runs all queued UI updates at once; each cell must still end in
        // its own transfer's DOWNLOAD state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.DOWNLOAD + " " + State.DOWNLOAD, states(chat));
    }

    private static MessageView audioCell(ConversationFragment chat) {
        // Returns the chat's audio message cell, or null while no such cell is shown.
        return MediaSupport.cell(chat, AudioAttachment.class);
    }

    /** Whether neither the photo's nor the audio's download runs. */
    private static boolean ended(ConversationFragment chat) {
        MessageView audio = audioCell(chat);
        // Evaluates to false while either cell is missing. Otherwise it asks RemoteFilesManager
        // whether a transfer still runs for each attachment's cache file.
        return MediaSupport.photo(chat) != null && audio != null
                && !RemoteFilesManager.INSTANCE.isRunning(MediaSupport.photo(chat).getAttachmentFile().getCacheFile())
                && !RemoteFilesManager.INSTANCE.isRunning(((AudioAttachment) audio.phantomMessageLayout.getMessage().getAttachments().get(0)).getFile().getCacheFile());
    }

    /** What the photo cell's and the audio cell's transfer buttons show. */
    private static String states(ConversationFragment chat) {
        // Joins the two states with one space in photo-then-audio order. This is the same
        // concatenation the assertions build, so "DOWNLOAD DOWNLOAD" compares equal whatever the
        // enum's text is.
        return MediaSupport.barState(MediaSupport.photoCell(chat)) + " " + MediaSupport.barState(audioCell(chat));
    }
}
