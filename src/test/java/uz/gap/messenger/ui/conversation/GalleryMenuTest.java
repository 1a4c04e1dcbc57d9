/*
 * Checks how the full-screen photo gallery draws its More options button. A received photo is
 * opened from its chat cell, and the button is drawn onto a black bitmap so its brightest pixel
 * can be measured. Robolectric's native graphics mode draws real pixels, which both the test JPEG
 * and the luminance scan need.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uz.gap.messenger.R;
import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.conversation.messages.MessageView;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryMenuTest {

    /** The full-screen gallery's More options button (Save, Share) is drawn light on its black bar. */
    @Test
    public void theGallerysMoreOptionsButtonIsLightOnTheDarkBar() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909213011", "Nodira", "Viewer");
        long bob = server.addUser("998909213012", "Bob", "Pager");
        server.sendPhoto(bob, me, MediaSupport.jpeg(320, 240, Color.RED));
        ConversationSupport.signIn("998909213011");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Pager");

        // The tap waits until the photo cell is shown and the attachment's file is in the cache,
        // so the gallery opens on a downloaded photo.
        idleUntil("the photo downloaded", () -> MediaSupport.cell(chat, PhotoAttachment.class) != null
                && RemoteFilesManager.INSTANCE.isAlreadyCached(MediaSupport.photo(chat).getAttachmentFile()));
        MessageView cell = MediaSupport.cell(chat, PhotoAttachment.class);
        // tap adds the bubble's left edge to the photo's centre when the cell shows a user photo,
        // then dispatches a down event and an up event to the cell.
        MediaSupport.tap(cell, cell.phantomMessageLayout.getPhoto());
        // The gallery is the fragment tagged gallery; it must be resumed before its toolbar is
        // read.
        idleUntil("the gallery", () -> gallery(activity) != null && gallery(activity).isResumed());
        Toolbar toolbar = gallery(activity).requireView().findViewById(R.id.toolbar);
        // The button is found by its content description inside the toolbar. The wait covers the
        // button appearing only after the gallery resumes.
        idleUntil("the More options button", () -> find(toolbar, ImageView.class, v -> "More options".equals(String.valueOf(v.getContentDescription()))) != null);
        ImageView more = find(toolbar, ImageView.class, v -> "More options".equals(String.valueOf(v.getContentDescription())));

        // The bitmap has the button's laid-out size and is filled black, like the bar behind it,
        // before the button draws on top.
        Bitmap drawn = Bitmap.createBitmap(more.getWidth(), more.getHeight(), Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.BLACK);
        more.draw(new Canvas(drawn));
        // Color.luminance gives 0 for black and 1 for white, so the maximum over every pixel is
        // the icon's brightest point. A value above 0.5 means the icon is light; a dark icon would
        // leave it near 0.
        float lightest = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) lightest = Math.max(lightest, Color.luminance(drawn.getPixel(x, y)));
        }
        assertTrue("the lightest pixel of the button: " + lightest, lightest > 0.5f);
    }

    /**
     * Returns the fragment tagged gallery, or null before it is added; the caller also checks that
     * it is resumed.
     */
    private static Fragment gallery(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("gallery");
    }
}
