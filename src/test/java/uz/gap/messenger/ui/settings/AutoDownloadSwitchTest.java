package uz.gap.messenger.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.ui.settings.SettingsSupport.launch;
import static uz.gap.messenger.ui.settings.SettingsSupport.openSettings;
import static uz.gap.messenger.ui.settings.SettingsSupport.shown;
import static uz.gap.messenger.ui.settings.SettingsSupport.signUp;

import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.ext.AutoDownloadSettings;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AutoDownloadSwitchTest {

    /** Settings, then "Data and Storage": the auto-download screen. */
    private static View dataAndStorage(MainActivity activity) throws InterruptedException {
        openSettings(activity).requireView().findViewById(ViewIds.layoutDataAndStorage).performClick();
        return shown(activity, "autoDownload").requireView();
    }

    @Test
    public void switchedOffAutoDownloadStaysOffAfterARestart() throws Exception {
        signUp("998912000003", "Sardor", "Tursunov");
        ActivityController<MainActivity> first = launch();
        View screen = dataAndStorage(first.get());
        CompoundButton enabled = screen.findViewById(ViewIds.autoDownloadEnabled);
        assertTrue(enabled.isChecked());
        enabled.performClick();
        assertFalse(screen.findViewById(ViewIds.tvPhotos).isEnabled());
        first.pause().stop().destroy();

        View again = dataAndStorage(launch().get());
        assertFalse(((CompoundButton) again.findViewById(ViewIds.autoDownloadEnabled)).isChecked());
        assertFalse(again.findViewById(ViewIds.tvPhotos).isEnabled());
        assertFalse(AutoDownloadSettings.isEnabledForPeer(RemoteFilesManager.FileType.PHOTO, TargetPeer.USER));
    }
}
