/*
 * Covers receiving a photo in a chat. The first test waits for the automatically downloaded photo
 * to be cached and drawn, then taps it to open the gallery. It checks the window is full screen
 * once the page has a drawable, then saves through the toolbar and compares the file in the public
 * Downloads folder with the sent bytes. The second test hands the message list a copy of its own
 * items and taps the old cell before the looper runs, then checks the cell comes back. gallery
 * treats the "gallery" tag as the gallery only when it holds a PhotoGalleryFragment.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.Manifest;
import android.graphics.Color;
import android.os.Environment;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.github.chrisbanes.photoview.PhotoView;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.conversation.messages.MessageView;
import uz.gap.messenger.ui.conversation.views.MessagesListView;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.gallery.PhotoGalleryFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceivePhotoTest {

    @Test
    public void aPhotoFromThePeerDownloadsOpensFullScreenAndIsSaved() throws Exception {
        // Storage write permission is granted up front, so the save action at the end is not held
        // back by a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909500001", "Ann", "Keeper");
        long bob = server.addUser("998909500002", "Bob", "Sharer");
        byte[] jpeg = MediaSupport.jpeg(320, 240, Color.RED);
        server.sendPhoto(bob, me, jpeg);
        ConversationSupport.signIn("998909500001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Sharer");

        idleUntil("the photo downloaded with its thumbnail", () -> MediaSupport.photo(chat) != null
                && RemoteFilesManager.INSTANCE.isAlreadyCached(MediaSupport.photo(chat).getAttachmentFile())
                && MediaSupport.photoCell(chat) != null && MediaSupport.photoCell(chat).getPhotoDrawable() != null);
        MediaSupport.tapPhoto(MediaSupport.photoCell(chat));
        idleUntil("the photo full screen", () -> gallery(activity) != null && gallery(activity).getView() != null);

        Toolbar toolbar = gallery(activity).requireView().findViewById(R.id.toolbar);
        // The expected saved file goes in the Downloads directory, named as the attachment's file
        // name with the fixed prefix in front.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Gap" + MediaSupport.photo(chat).getAttachmentFile().getFile().getName());
        ViewPager pager = gallery(activity).requireView().findViewById(R.id.viewPager);
        idleUntil("the photo's page", () -> AppTestSupport.find(pager, PhotoView.class, v -> v.getDrawable() != null) != null);
        // Full screen is checked only after the page shows its photo, so the gallery has finished
        // opening.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        toolbar.getMenu().performIdentifierAction(R.id.save, 0);
        // The length is polled before the bytes are compared, so a save still being written is not
        // read half-way.
        idleUntil("the shown photo saved", () -> saved.length() == jpeg.length);
        assertArrayEquals(jpeg, Files.readAllBytes(saved.toPath()));
    }

    /** A tap that lands while new rows are being shown (the cell has no list position yet) is ignored. */
    @Test
    public void aPhotoTappedWhileTheListIsRefreshedDoesNotCrash() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909500021", "Ann", "Tapper");
        long bob = server.addUser("998909500022", "Bob", "Sharer");
        server.sendPhoto(bob, me, MediaSupport.jpeg(320, 240, Color.RED));
        ConversationSupport.signIn("998909500021");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Sharer");
        idleUntil("the photo cell", () -> MediaSupport.photoCell(chat) != null);

        MessageView cell = MediaSupport.photoCell(chat);
        MessagesListView list = chat.getMessagesListView();
        // A copy of the list's own items is set, and the cell captured above is tapped in the same
        // turn, before the looper rebinds rows.
        list.setMessages(new ArrayList<>(list.getMessageItems()));
        MediaSupport.tapPhoto(cell);
        idleUntil("the photo cell shown again", () -> MediaSupport.photoCell(chat) != null);
    }

    /**
     * Anything under the tag that is not a PhotoGalleryFragment counts as no gallery, so the waits
     * above keep polling.
     */
    private static Fragment gallery(MainActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("gallery");
        return f instanceof PhotoGalleryFragment ? f : null;
    }
}
