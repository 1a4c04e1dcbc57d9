/*
 * Feeds two generated JPEGs to the app through the test's own media store provider, then opens a
 * chat's attach panel and checks its picture strip. The provider answers only the external files
 * query, so the pictures come with no thumbnail rows, and the strip must still load a drawable for
 * each. Tapping the first picture must leave it at half alpha while the other stays at full.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachStripTest {

    /** The attach panel's strip shows pictures that have no thumbnail row, and a tapped one stays marked as picked. */
    @Test
    public void theStripShowsPicturesWithoutThumbnailsAndMarksAPickedOne() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909212021", "Lola", "Picker");
        long bob = server.addUser("998909212022", "Bob", "Viewer");
        // Bob's message gives Lola a chat titled Bob Viewer for openChat to find.
        server.sendText(bob, me, "send me a picture");
        File red = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.jpg");
        File blue = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.jpg");
        Files.write(red.toPath(), MediaSupport.jpeg(200, 200, Color.RED));
        Files.write(blue.toPath(), MediaSupport.jpeg(200, 200, Color.BLUE));
        // The pictures are set on the static field before the provider is built, because the
        // provider reads that field on every query.
        DeviceGallery.pictures = List.of(red, blue);
        // Registering the provider under MediaStore's authority sends the app's media store
        // queries to DeviceGallery.
        Robolectric.buildContentProvider(DeviceGallery.class).create(MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ConversationSupport.signIn("998909212021");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Viewer");

        chat.getChatRootView().getChatInputView().getChildAt(0).performClick(); // the attach button
        // The strip is looked up right after the tap, and its two rows and their drawables are
        // awaited below rather than checked at once.
        RecyclerView strip = find(chat.getChatRootView(), RecyclerView.class, v -> v.getAdapter() != null && v.getAdapter().getClass().getName().endsWith("GalleryAdapter"));
        AppTestSupport.idleClockUntil("both pictures in the strip", () -> strip.getChildCount() == 2
                && ((ImageView) strip.getChildAt(0)).getDrawable() != null && ((ImageView) strip.getChildAt(1)).getDrawable() != null);

        strip.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's animations end
        idleUntil("the list settled", () -> !strip.isAnimating());
        // The picked picture's row must be drawn at alpha 0.5, and the zero delta requires its
        // animation to have fully finished.
        assertEquals(0.5f, strip.findViewHolderForAdapterPosition(0).itemView.getAlpha(), 0f);
        assertEquals(1f, strip.findViewHolderForAdapterPosition(1).itemView.getAlpha(), 0f);
    }

    /** The device's media store: the pictures, newest first, without thumbnail rows. */
    public static final class DeviceGallery extends ContentProvider {
        /**
         * query reads this list each time it runs, and an empty list yields an empty cursor.
         */
        static List<File> pictures = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns follow the projection the app asks for, so each row's six
            // values must match that projection position by position.
            MatrixCursor rows = new MatrixCursor(projection);
            // Any other URI gets the empty cursor, so no thumbnail rows are ever returned.
            if (!uri.equals(MediaStore.Files.getContentUri("external"))) return rows;
            for (int i = 0; i < pictures.size(); i++) {
                File f = pictures.get(i);
                // Ids start at 1 and the third value counts down from 1000, so red.jpg gets 1 and
                // 1000 while blue.jpg gets 2 and 999.
                rows.addRow(new Object[] {i + 1, f.getPath(), 1000 - i, 1, "image/jpeg", f.getName()});
            }
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
