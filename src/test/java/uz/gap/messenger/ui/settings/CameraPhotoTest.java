package uz.gap.messenger.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.ui.settings.SettingsSupport.idleLong;
import static uz.gap.messenger.ui.settings.SettingsSupport.openSettings;
import static uz.gap.messenger.ui.settings.SettingsSupport.signUp;
import static uz.gap.messenger.ui.settings.SettingsSupport.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPhotoTest {

    @Test
    public void cameraShotThroughTheFileProviderBecomesThePhoto() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = signUp("998912000006", "Kamola", "Ergasheva");
        MainActivity activity = start();
        View settings = openSettings(activity).requireView();
        settings.findViewById(ViewIds.imageViewAvatar).performClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(ViewIds.layoutCamera).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent capture = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("uz.gap.messenger.files", output.getAuthority());
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);

        idleLong("the shot as the photo on the server", () -> server.photoFileId(me) != -1);
    }
}
