/*
 * A Robolectric test picks a photo through the gallery entry of the attach menu and answers the
 * chooser with a JPEG's content URI. It then checks the upload on the server and the message that
 * shows it in the chat. NATIVE graphics mode is set so that BitmapFactory decodes real pixels,
 * which the width check and the thumbnail drawable need. Downloads are refused before the result
 * is delivered, so the cached photo can only come from the send path.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendPhotoTest {

    @Test
    public void aPhotoPickedFromTheGalleryIsUploadedSentAndShownWithItsThumbnail() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909400001", "Ann", "Shooter");
        long bob = server.addUser("998909400002", "Bob", "Viewer");
        server.sendText(bob, me, "show me");
        ConversationSupport.signIn("998909400001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Viewer");

        chat.getChatRootView().getChatInputView().getChildAt(0).performClick(); // the attach button
        withText(chat.getChatRootView(), "Gallery").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery request is an ACTION_PICK wrapped in a chooser, read back from its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picked = new File(activity.getFilesDir(), "picked.jpg");
        Files.write(picked.toPath(), MediaSupport.jpeg());
        Uri uri = FileProvider.getUriForFile(activity, "uz.gap.messenger.files", picked);
        server.refuseDownloads(true); // the sent photo is cached as it is, not downloaded back
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));

        // The conversation's media list then holds two entries, the peer's text at index 0 and the
        // photo at index 1.
        idleUntil("the photo message on the server", () -> server.media(me, bob).size() == 2);
        assertTrue(server.media(bob, me).get(1).startsWith("photo:"));
        // substring(6) skips the six characters of "photo:", leaving the file id.
        byte[] sent = server.file(Long.parseLong(server.media(bob, me).get(1).substring(6)));
        assertEquals(640, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth()); // not scaled up
        // The cell is complete only once the message is linked to its remote file, the file is
        // cached and the cell's drawable is set. Each of these can arrive at a different moment,
        // so all three are waited for together.
        idleUntil("the sent photo in the chat with its thumbnail", () -> MediaSupport.photo(chat).getPhotoFile().getRemoteFile() != null
                && RemoteFilesManager.INSTANCE.isAlreadyCached(MediaSupport.photo(chat).getAttachmentFile())
                && MediaSupport.photoCell(chat) != null && MediaSupport.photoCell(chat).getPhotoDrawable() != null);
        // The message's remote file id must match the id the server stored for the upload.
        assertEquals(Long.parseLong(server.media(me, bob).get(1).substring(6)), MediaSupport.photo(chat).getPhotoFile().getRemoteFile().getId());
        // The photo message carries empty text, shown as "" after the peer's earlier message.
        assertEquals(List.of("show me", ""), server.messages(bob, me));
    }
}
