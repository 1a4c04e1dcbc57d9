/*
 * Checks that a group photo chosen from the group info screen reaches both the server and the info
 * screen's avatar. A group titled Trip is made through the UI by a signed-in owner with one
 * contact, and its info screen is opened. A PNG is written to the cache directory, and two toolbar
 * menu actions, with ids 1 and 2, come before and after a faked picker result that points at that
 * file. The test then polls the fake server until it holds a photo for the group, and polls the
 * info fragment's ImageView until it shows a UserProfilePhotoDrawable with a picture.
 */
package uz.gap.messenger.ui.groups;

import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.components.UserProfilePhotoDrawable;
import uz.gap.messenger.ui.fragments.ChatInfoFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupPhotoTest {

    @Test
    public void thePhotoIsSetFromTheGroupInfo() throws Exception {
        MessengerServer server = AppTestSupport.server();
        server.addUser("998901000072", "Bob", "Member");
        long me = GroupsTestSupport.signIn("998901000071", "998901000072");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GroupsTestSupport.create(GroupsTestSupport.pickMembers(activity, "Bob Member"), "Trip");
        View info = GroupsTestSupport.openInfo(activity, "Trip");

        // Writes a real 300x300 PNG so the app has bytes to decode; the class's NATIVE graphics
        // mode lets Bitmap.compress produce actual image data under Robolectric.
        File image = new File(activity.getCacheDir(), "group-photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditText title = find(info, EditText.class, v -> true);
        // Waits until the title field shows the existing title, so the info screen has loaded the
        // group before its menu is used.
        idleUntil("the title", () -> "Trip".contentEquals(title.getText()));
        Toolbar toolbar = find(info, Toolbar.class, v -> true);
        toolbar.getMenu().performIdentifierAction(1, 0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the activity-for-result that the menu action started with RESULT_OK and a file
        // Uri, the same shape of reply a gallery picker gives.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        toolbar.getMenu().performIdentifierAction(2, 0);

        long group = server.groups(me).get(0);
        // The test reads -1 from groupPhoto as "no photo yet", so this wait ends once the upload
        // has been stored for the group.
        idleUntil("the photo on the server", () -> server.groupPhoto(group) != -1);
        ImageView avatar = ((ChatInfoFragment) activity.getSupportFragmentManager().findFragmentByTag("groupProfile")).photoImageView();
        idleUntil("the group's photo in its info", () -> avatar.getDrawable() instanceof UserProfilePhotoDrawable
                && ((UserProfilePhotoDrawable) avatar.getDrawable()).getPicture() != null);
    }
}
