package uz.gap.messenger.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.ui.settings.SettingsSupport.openSettings;
import static uz.gap.messenger.ui.settings.SettingsSupport.shown;
import static uz.gap.messenger.ui.settings.SettingsSupport.signUp;
import static uz.gap.messenger.ui.settings.SettingsSupport.start;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.ext.AutoDownloadSettings;
import uz.gap.messenger.thumbnail.RemoteFilesManager.FileType;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AutoDownloadPeerTest {

    @Test
    public void groupPhotosSwitchedOffThenReset() throws Exception {
        signUp("998912000005", "Nodira", "Yusupova");
        MainActivity activity = start();
        openSettings(activity).requireView().findViewById(ViewIds.layoutDataAndStorage).performClick();
        View screen = shown(activity, "autoDownload").requireView();
        screen.findViewById(ViewIds.tvPhotos).performClick();
        idleUntil("the per-chat switches", () -> {
            DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("autoDownloadPeer");
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("autoDownloadPeer")).getDialog();

        CompoundButton groups = find(dialog.getWindow().getDecorView(), CompoundButton.class, v -> "Groups".contentEquals(v.getText()));
        assertTrue(groups.isChecked());
        groups.performClick();
        assertFalse(AutoDownloadSettings.isEnabledForPeer(FileType.PHOTO, TargetPeer.CHAT));
        assertTrue(AutoDownloadSettings.isEnabledForPeer(FileType.PHOTO, TargetPeer.USER));

        dialog.dismiss();
        screen.findViewById(ViewIds.tvReset).performClick();
        assertTrue(AutoDownloadSettings.isEnabledForPeer(FileType.PHOTO, TargetPeer.CHAT));
    }
}
