/*
 * Checks that the Calls tab shows a caller's profile photo from the cache. Bob is given a 96 by 96
 * red JPEG as his photo, calls Ann, and Ann declines from the call screen. Once the stored user's
 * photo file is in RemoteFilesManager's cache, the test opens the Calls page and reads the
 * avatar's bitmap. Native graphics mode makes decoded bitmaps hold real pixels, so the centre
 * pixel can be tested for red.
 */
package uz.gap.messenger.ui.calls;

import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.conversation.MediaSupport;
import uz.gap.messenger.ui.main.MainActivity;

/** The Calls tab shows a caller's cached profile photo (through Picasso, whose provider the start creates). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallLogPhotoTest {

    @Test
    public void theCallsTabShowsTheCachedPhotoOfTheCaller() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998913000041", "Ann", "Photo");
        long bob = server.addUser("998913000042", "Bob", "Pictured");
        server.setPhoto(bob, MediaSupport.jpeg(96, 96, Color.RED));
        ActivityController<MainActivity> main = CallsSupport.startWithContacts("998913000041", "998913000042");

        long call = server.call(bob, me);
        CallActivity screen = CallsSupport.callScreen();
        // Pausing and stopping MainActivity leaves CallActivity as the foreground activity.
        main.pause().stop();
        idleUntil("the incoming call", () -> screen.findViewById(R.id.call_hangup).isShown());
        screen.findViewById(R.id.call_hangup).performClick();
        // Ann's hang-up of the incoming call is recorded on the server as BUSY for her.
        idleUntil("the call declined", () -> server.callMembers(call).get(me) == CallsSupport.BUSY);
        User caller = MessagesStorage.Companion.getInstance().getUser(bob).blockingGet();
        // The log is opened only after the photo file is cached, so the avatar can be loaded from
        // the cache.
        idleUntil("Bob's photo cached", () -> RemoteFilesManager.INSTANCE.isAlreadyCached(caller.getPhoto().getFile()));

        RecyclerView log = CallsSupport.callsPage(main, 1);
        ImageView avatar = log.getChildAt(0).findViewById(R.id.imageViewAvatar);
        // Waits until the avatar's drawable is a BitmapDrawable, which makes its pixels readable.
        AppTestSupport.idleClockUntil("Bob's photo in the log", () -> avatar.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // JPEG compression shifts colours slightly, so red is tested with thresholds: red above
        // 200, green and blue below 50; 0xfffe0102, for example, passes. The hex value is the
        // failure message.
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 50 && Color.blue(middle) < 50);
    }
}
