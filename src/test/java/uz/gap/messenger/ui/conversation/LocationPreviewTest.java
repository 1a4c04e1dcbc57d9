/*
 * Checks that a sent location message shows the map picture the test server returns for the
 * preview request. The place is sent through the attach panel's picker. The test then waits for
 * the location cell to hold a bitmap and samples one pixel against the expected colour.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uz.gap.messenger.media.attachment.LocationAttachment;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.conversation.messages.MessageView;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationPreviewTest {

    /** The server answers the map preview request with its placeholder picture (a light grey-green), which the location cell shows. */
    @Test
    public void aLocationMessageShowsTheServersMapPicture() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909212011", "Lola", "Walker");
        long bob = server.addUser("998909212012", "Bob", "Finder");
        server.sendText(bob, me, "where are you?");
        ConversationSupport.signIn("998909212011");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Finder");

        // sendPlace opens the attach panel, picks Location, types the coordinates into the picker
        // fields found by their hints, and taps Send location.
        MediaSupport.sendPlace(activity, chat, "41.3111", "69.2797");

        // cell() skips pending messages, so this waits for a delivered location message whose
        // drawable has become a bitmap; a drawable of any other type keeps the wait going.
        idleUntil("the map in the location cell", () -> MediaSupport.cell(chat, LocationAttachment.class) != null
                && MediaSupport.cell(chat, LocationAttachment.class).getLocationDrawable() instanceof BitmapDrawable);
        MessageView cell = MediaSupport.cell(chat, LocationAttachment.class);
        Bitmap map = ((BitmapDrawable) cell.getLocationDrawable()).getBitmap();
        // Samples the pixel at one sixth of the width and height, for example (50, 25) in a 300 by
        // 150 bitmap.
        int corner = map.getPixel(map.getWidth() / 6, map.getHeight() / 6);
        // Each channel must be within 7 of its expected component. If it is not, the pixel's hex
        // value becomes the failure message.
        assertTrue(Integer.toHexString(corner), Math.abs(Color.red(corner) - 0xe4) < 8
                && Math.abs(Color.green(corner) - 0xec) < 8 && Math.abs(Color.blue(corner) - 0xd8) < 8);
    }
}
