/*
 * Drives the full-screen photo gallery opened from a chat. tapNewestPhoto makes sure the newest
 * photo is cached and taps it. galleryPager waits for the fragment tagged "gallery" to resume and
 * finds its ViewPager. shownId reads the message behind a page from the adapter's paged list, and
 * shownColor samples the centre pixel of the current page's bitmap. One test checks the gallery
 * opens on the tapped photo and drags to the older one; the other checks dragging still works once
 * 70 photos are in the adapter.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.conversation.messages.MessageView;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.gallery.ShareFullPhotoAdapter;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoGalleryTest {

    @Test
    public void theGalleryOpensAtTheTappedPhotoAndPagesToTheNextOne() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909213001", "Nodira", "Viewer");
        long bob = server.addUser("998909213002", "Bob", "Pager");
        server.sendPhoto(bob, me, MediaSupport.jpeg(320, 240, Color.RED));
        server.sendPhoto(bob, me, MediaSupport.jpeg(320, 240, Color.GREEN));
        ConversationSupport.signIn("998909213001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Pager");

        MessageView cell = tapNewestPhoto(chat);
        ViewPager pager = galleryPager(activity);
        idleUntil("both photos in the gallery", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // The pager must open on the tapped cell's message, the newest one, which is the green
        // photo because it was sent second.
        assertEquals(cell.phantomMessageLayout.getMessage().getId(), shownId(pager, pager.getCurrentItem()));
        idleUntil("the green photo shown", () -> shownColor(pager) == Color.GREEN);

        pager.beginFakeDrag();
        // A leftward drag of 60% of the page width should settle on position 1, so older photos
        // sit at higher positions.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        idleUntil("the next page", () -> pager.getCurrentItem() == 1);
        // The test expects the page after the newest to hold the message whose id is one lower,
        // i.e. the red photo sent just before.
        assertEquals(cell.phantomMessageLayout.getMessage().getId() - 1, shownId(pager, 1));
        idleUntil("the red photo shown", () -> shownColor(pager) == Color.RED);
    }

    @Test
    public void aGalleryOfManyPhotosTakesInItsLaterPagesAndStillPages() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909213003", "Nodira", "Collector");
        long bob = server.addUser("998909213004", "Bob", "Snapper");
        // Seventy small alternating red and green photos, so the adapter count only reaches 70
        // once its later pages are taken in.
        for (int i = 0; i < 70; i++) server.sendPhoto(bob, me, MediaSupport.jpeg(32, 24, i % 2 == 0 ? Color.RED : Color.GREEN));
        ConversationSupport.signIn("998909213003");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Snapper");

        tapNewestPhoto(chat);
        ViewPager pager = galleryPager(activity);
        idleUntil("all 70 photos in the gallery", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 70);
        // The drag is checked against wherever the gallery opened, not a fixed index.
        int from = pager.getCurrentItem();
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        idleUntil("the next page", () -> pager.getCurrentItem() == from + 1);
    }

    /** Downloads the newest photo of the chat if it is not cached yet, then taps it. */
    private static MessageView tapNewestPhoto(ConversationFragment chat) throws InterruptedException {
        idleUntil("the newest photo", () -> MediaSupport.cell(chat, PhotoAttachment.class) != null);
        MessageView cell = MediaSupport.cell(chat, PhotoAttachment.class);
        PhotoAttachment newest = (PhotoAttachment) cell.phantomMessageLayout.getMessage().getAttachments().get(0);
        // The first tap is made only when the photo is not cached yet, and is used to start its
        // download; the tap below, once the file is cached, opens the gallery.
        if (!RemoteFilesManager.INSTANCE.isAlreadyCached(newest.getAttachmentFile())) MediaSupport.tap(cell, cell.phantomMessageLayout.getPhoto());
        idleUntil("the photo downloaded", () -> RemoteFilesManager.INSTANCE.isAlreadyCached(newest.getAttachmentFile()));
        MediaSupport.tap(cell, cell.phantomMessageLayout.getPhoto());
        return cell;
    }

    /**
     * Waits until the fragment tagged "gallery" exists and is resumed, then returns the first
     * ViewPager in its view tree.
     */
    private static ViewPager galleryPager(MainActivity activity) throws InterruptedException {
        idleUntil("the gallery", () -> gallery(activity) != null && gallery(activity).isResumed());
        return find(gallery(activity).requireView(), ViewPager.class, v -> true);
    }

    /**
     * Reads which message a position stands for straight from the adapter's paged list, without
     * looking at drawn views.
     */
    private static long shownId(ViewPager pager, int position) {
        return ((ShareFullPhotoAdapter) pager.getAdapter()).getPagedList().get(position).getId();
    }

    private static Fragment gallery(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("gallery");
    }

    /** The main colour (pure red or green) of the current page, or 0. */
    private static int shownColor(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            PhotoView photo = find(page, PhotoView.class, v -> true);
            // Only the child whose left edge equals currentItem × width is the current page; e.g.
            // with width 480 and current item 1, the page at left 480. Children with no PhotoView
            // or no BitmapDrawable are skipped.
            if (page.getLeft() != pager.getCurrentItem() * pager.getWidth() || photo == null || !(photo.getDrawable() instanceof BitmapDrawable)) continue;
            Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
            int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // The thresholds allow for JPEG colour noise. A centre pixel with red above 200 and
            // green below 60 counts as RED, the reverse counts as GREEN, and anything else is 0;
            // e.g. (250, 10, 5) gives RED.
            return Color.red(c) > 200 && Color.green(c) < 60 ? Color.RED : Color.green(c) > 200 && Color.red(c) < 60 ? Color.GREEN : 0;
        }
        // 0 when no suitable child is at the current position, so the caller's idleUntil keeps
        // polling.
        return 0;
    }
}
