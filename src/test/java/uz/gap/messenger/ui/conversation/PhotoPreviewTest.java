/*
 * Checks that with automatic photo download off for chats with users, only a received photo's
 * small preview is fetched. The cell gets a drawable once the preview file is cached, the preview
 * is 90 pixels wide, and the full attachment stays uncached. The setting is changed after sign-in
 * and before the activity is built.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.ext.AutoDownloadSettings;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreviewTest {

    /** The server keeps a small size beside a photo, so with Photos off only that is fetched for the cell. */
    @Test
    public void withPhotosOffOnlyTheSmallSizeOfAPhotoIsDownloaded() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909500003", "Ann", "Saver");
        long bob = server.addUser("998909500004", "Bob", "Sharer");
        server.sendPhoto(bob, me, MediaSupport.jpeg(640, 480, Color.RED));
        ConversationSupport.signIn("998909500003");
        AutoDownloadSettings.setEnabledForPeer(RemoteFilesManager.FileType.PHOTO, TargetPeer.USER, false); // Data and Storage, Photos off
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Sharer");

        // All three conditions must hold at once: the message is shown, its preview file is
        // cached, and the cell has a drawable. A drawable alone would not tell the preview from
        // the full photo.
        idleUntil("the photo's preview", () -> MediaSupport.photo(chat) != null
                && RemoteFilesManager.INSTANCE.isAlreadyCached(MediaSupport.photo(chat).getPreviewFile().getFile())
                && MediaSupport.photoCell(chat) != null && MediaSupport.photoCell(chat).getPhotoDrawable() != null);
        // The sent photo is 640 wide, so a width of 90 shows the cell used the server's small size
        // and not the original.
        assertEquals(90, MediaSupport.photo(chat).getPreviewFile().getWidth());
        // Together with the drawn preview, this shows the full photo was never fetched while the
        // setting was off.
        assertFalse("the full photo downloaded", RemoteFilesManager.INSTANCE.isAlreadyCached(MediaSupport.photo(chat).getAttachmentFile()));
    }
}
