package uz.gap.messenger.ui.settings;

import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.ui.settings.SettingsSupport.idleLong;
import static uz.gap.messenger.ui.settings.SettingsSupport.openSettings;
import static uz.gap.messenger.ui.settings.SettingsSupport.signUp;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraShotAfterRebuildTest {

    /** The camera app took the memory, so the screen was rebuilt from its saved state before the shot came back. */
    @Test
    public void aShotReturningToARebuiltScreenBecomesThePhoto() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = signUp("998912000007", "Rustam", "Aliev");
        ActivityController<MainActivity> screen = SettingsSupport.launch();
        View settings = openSettings(screen.get()).requireView();
        settings.findViewById(ViewIds.imageViewAvatar).performClick();
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(ViewIds.layoutCamera).performClick();

        ShadowActivity.IntentForResult started = shadowOf(screen.get()).getNextStartedActivityForResult();
        Uri output = ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        try (OutputStream out = screen.get().getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        screen.recreate();
        shadowOf(screen.get()).callOnActivityResult(started.requestCode, Activity.RESULT_OK, null);

        idleLong("the shot as the photo on the server", () -> server.photoFileId(me) != -1);
    }
}
