/*
 * Calls GroupChatViewModel.createGroup directly, without the UI, to check that a new group gets
 * its photo whatever id the photo was uploaded under. Each round makes a group titled with its
 * round number and waits for the returned stream to emit. It requires that the emitted value is a
 * Chat, then reads the photo the server holds for that round's group. The rounds stop after
 * twenty, or as soon as a photo id below zero appears. The final assertion requires that a
 * negative id did appear.
 */
package uz.gap.messenger.ui.groups;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.dataLayer.Chat;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.controllers.ContactsViewModel;
import uz.gap.messenger.ui.conversation.GroupChatViewModel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewGroupPhotoTest {

    /**
     * The title screen's createGroup uploads the photo under a random id, half the time negative; a
     * group is made with a photo until one went up under a negative id, and each has its photo.
     */
    @Test
    public void aNewGroupGetsItsPhotoWhateverItsUploadId() throws Exception {
        MessengerServer server = AppTestSupport.server();
        server.addUser("998901000074", "Bob", "Member");
        long me = GroupsTestSupport.signIn("998901000073", "998901000074");
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "new-group-photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<User> members = GapApplication.Companion.instance().of(ContactsViewModel.class).getUsers().getValue(); // Bob
        GroupChatViewModel groups = GapApplication.Companion.instance().of(GroupChatViewModel.class);
        // Starting at 0 satisfies the loop's photo >= 0 condition, so the first round always runs.
        long photo = 0;
        for (int made = 1; made <= 20 && photo >= 0; made++) {
            AtomicReference<Object> done = new AtomicReference<>();
            // Both the success value and the error go into the same reference, so the wait below
            // ends either way and the type check on the next line tells which one arrived.
            groups.createGroup("Trip " + made, Uri.fromFile(image), members).subscribe(done::set, done::set);
            idleUntil("group " + made, () -> done.get() != null);
            assertTrue(String.valueOf(done.get()), done.get() instanceof Chat);
            // Index made - 1 treats groups(me) as listed in creation order; for example, round 3
            // reads the third group made.
            photo = server.groupPhoto(server.groups(me).get(made - 1));
            assertNotEquals("the photo of group " + made, -1L, photo);
        }
        assertTrue("no upload under a negative id in 20", photo < 0);
    }
}
