package uz.gap.messenger.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.ui.settings.SettingsSupport.idleLong;
import static uz.gap.messenger.ui.settings.SettingsSupport.openSettings;
import static uz.gap.messenger.ui.settings.SettingsSupport.signUp;
import static uz.gap.messenger.ui.settings.SettingsSupport.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.components.UserProfilePhotoDrawable;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePhotoTest {

    @Test
    public void photoFromTheGalleryIsUploadedShownAndDeleted() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = signUp("998912000002", "Dilnoza", "Rahimova");
        MainActivity activity = start();
        View settings = openSettings(activity).requireView();
        ImageView avatar = settings.findViewById(ViewIds.imageViewAvatar);
        UserProfilePhotoDrawable drawable = (UserProfilePhotoDrawable) avatar.getDrawable();

        File image = new File(activity.getCacheDir(), "own-photo.png");
        int[] noise = new Random(12).ints(600 * 600).map(c -> c | 0xff000000).toArray();
        Bitmap bitmap = Bitmap.createBitmap(noise, 600, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        avatar.performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(ViewIds.layoutGallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        idleLong("the photo on the server", () -> server.photoFileId(me) != -1);
        byte[] uploaded = server.file(server.photoFileId(me));
        assertTrue("sent in parts", uploaded.length > RemoteFilesManager.CHUNK_SIZE);
        assertEquals(600, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
        idleUntil("the server's photo in settings", () -> drawable.getPhoto() != null && drawable.getPicture() != null);
        assertEquals(View.VISIBLE, sheet.findViewById(ViewIds.layoutDelete).getVisibility());

        avatar.performClick();
        sheet.findViewById(ViewIds.layoutDelete).performClick();
        idleUntil("the photo deleted", () -> server.photoFileId(me) == -1 && drawable.getPhoto() == null);
        assertEquals(View.GONE, sheet.findViewById(ViewIds.layoutDelete).getVisibility());
    }

    @Test
    public void aPhotoOverOnePartSetElsewhereShowsInSettings() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = signUp("998912000003", "Jasur", "Karimov");
        int[] noise = new Random(13).ints(720 * 540).map(c -> c | 0xff000000).toArray();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(noise, 720, 540, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        assertTrue("more than one part", png.size() > RemoteFilesManager.CHUNK_SIZE);
        server.setPhoto(me, png.toByteArray());

        View settings = openSettings(start()).requireView();
        UserProfilePhotoDrawable drawable = (UserProfilePhotoDrawable) ((ImageView) settings.findViewById(ViewIds.imageViewAvatar)).getDrawable();
        idleUntil("the server's photo in settings", () -> drawable.getPhoto() != null && drawable.getPicture() != null);
    }
}
