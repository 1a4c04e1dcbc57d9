/*
 * Covers a cell that learns of a photo download only after it has finished. The server first
 * refuses downloads, so the cell settles on offering DOWNLOAD. Then a tap starts a fresh download,
 * and the test waits for it to complete through awaitOffLooper. Only afterwards does it idle the
 * looper until the cell shows a drawable and no progress state.
 */
package uz.gap.messenger.ui.conversation;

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

/** A photo whose download is over before its cell hears that it started is still drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickPhotoDownloadTest {

    @Test
    public void aPhotoDownloadedBeforeItsCellWatchesTheTransferIsDrawn() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909624011", "Ann", "Waiter");
        long bob = server.addUser("998909624012", "Bob", "Sender");
        server.refuseDownloads(true);
        server.sendPhoto(bob, me, MediaSupport.jpeg(320, 240, Color.GREEN));
        ConversationSupport.signIn("998909624011");
        ConversationFragment chat = ConversationSupport.openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), "Bob Sender");
        // No running transfer together with the DOWNLOAD state means the refused attempt has fully
        // ended, so the tap below starts a new transfer instead of joining the old one.
        idleUntil("the refused download offered again", () -> MediaSupport.photo(chat) != null
                && !RemoteFilesManager.INSTANCE.isRunning(MediaSupport.photo(chat).getAttachmentFile().getCacheFile())
                && MediaSupport.barState(MediaSupport.photoCell(chat)) == CircleGProgressBar.State.DOWNLOAD);

        server.refuseDownloads(false);
        MediaSupport.tapPhoto(MediaSupport.photoCell(chat));
        // Per this class's own description, this wait lets the download finish before the cell
        // hears that it started. The file must be both cached and no longer running.
        MediaSupport.awaitOffLooper("the photo downloaded", () -> RemoteFilesManager.INSTANCE.isAlreadyCached(MediaSupport.photo(chat).getAttachmentFile())
                && !RemoteFilesManager.INSTANCE.isRunning(MediaSupport.photo(chat).getAttachmentFile().getCacheFile()));
        // NONE together with a drawable means the cell picked up the finished file and is not left
        // on a progress or DOWNLOAD state.
        idleUntil("the photo shown", () -> MediaSupport.photoCell(chat).getPhotoDrawable() != null
                && MediaSupport.barState(MediaSupport.photoCell(chat)) == CircleGProgressBar.State.NONE);
    }
}
