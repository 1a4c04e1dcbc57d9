/*
 * Checks a photo download the server refuses. The cell must end with no transfer running, the
 * photo uncached and the transfer button on DOWNLOAD. After the server accepts again, a tap must
 * fetch and draw the photo. The photo is sent before refusal is turned on, and the wait after the
 * tap idles the main looper throughout.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertFalse;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.components.CircleGProgressBar;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefusedDownloadTest {

    @Test
    public void aRefusedDownloadOffersDownloadAgainAndALaterTapGetsThePhoto() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909600001", "Ann", "Waiter");
        long bob = server.addUser("998909600002", "Bob", "Sender");
        server.sendPhoto(bob, me, MediaSupport.jpeg(320, 240, Color.GREEN));
        // Refusal is on before sign-in, so the first automatic download attempt already meets it.
        server.refuseDownloads(true);
        ConversationSupport.signIn("998909600001");
        ConversationFragment chat = ConversationSupport.openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), "Bob Sender");

        // No running transfer and the DOWNLOAD state together show the refused attempt has ended
        // and is offered again, not still in progress.
        idleUntil("the refused download offered again", () -> MediaSupport.photo(chat) != null
                && !RemoteFilesManager.INSTANCE.isRunning(MediaSupport.photo(chat).getAttachmentFile().getCacheFile())
                && state(chat) == CircleGProgressBar.State.DOWNLOAD);
        assertFalse(RemoteFilesManager.INSTANCE.isAlreadyCached(MediaSupport.photo(chat).getAttachmentFile()));

        server.refuseDownloads(false);
        MediaSupport.tapPhoto(MediaSupport.photoCell(chat));
        // The state only has to have left DOWNLOAD, not reached NONE, alongside the cached file
        // and a drawn photo.
        idleUntil("the photo downloaded on the tap and shown", () -> RemoteFilesManager.INSTANCE.isAlreadyCached(MediaSupport.photo(chat).getAttachmentFile())
                && MediaSupport.photoCell(chat).getPhotoDrawable() != null && state(chat) != CircleGProgressBar.State.DOWNLOAD);
    }

    /** What the photo cell's transfer button shows; NONE without one. */
    private static CircleGProgressBar.State state(ConversationFragment chat) {
        return MediaSupport.barState(MediaSupport.photoCell(chat));
    }
}
