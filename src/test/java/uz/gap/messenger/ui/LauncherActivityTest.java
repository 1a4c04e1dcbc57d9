package uz.gap.messenger.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.R;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void startsUnderTheAppsApplication() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof GapApplication);
        assertNotNull(activity.findViewById(R.id.container));
    }
}
