/*
 * Checks that cancelling the camera after a gallery pick keeps the picked photo when a new group
 * is made. On the title screen, tapping the avatar opens a bottom sheet. Its gallery entry starts
 * a picker, which is answered with a file Uri. The avatar is then tapped again, and the capture
 * intent from the camera entry is answered with RESULT_CANCELED and no data. Creating the group
 * must still upload a photo, which the test sees when the server's group photo is no longer -1.
 */
package uz.gap.messenger.ui.groups;

import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewGroupCameraTest {

    /** A photo picked from the gallery, then the camera opened and cancelled: the group is made with the picked photo. */
    @Test
    public void aCancelledCameraKeepsThePickedPhoto() throws Exception {
        MessengerServer server = AppTestSupport.server();
        server.addUser("998901000076", "Bob", "Member");
        long me = GroupsTestSupport.signIn("998901000075", "998901000076");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View titleScreen = GroupsTestSupport.pickMembers(activity, "Bob Member");
        File image = new File(activity.getCacheDir(), "picked-group-photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        titleScreen.findViewById(ViewIds.imageViewAvatar).performClick();
        // getLatestDialog returns the sheet that the avatar tap just showed; the same reference is
        // used for the camera entry after the second tap.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(ViewIds.layoutGallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        titleScreen.findViewById(ViewIds.imageViewAvatar).performClick();
        sheet.findViewById(ViewIds.layoutCamera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED with a null data Intent is the reply a camera app gives when the capture
        // is abandoned.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);

        GroupsTestSupport.create(titleScreen, "Trip");
        // groups(me) stays empty until the app's create request reaches the server, so it is
        // polled before get(0) is called.
        idleUntil("the group", () -> !server.groups(me).isEmpty());
        long group = server.groups(me).get(0);
        idleUntil("the picked photo on the group", () -> server.groupPhoto(group) != -1);
    }
}
