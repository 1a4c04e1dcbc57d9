/*
 * Starts LauncherActivity with no stored session and checks that the phone screen with its "get
 * code" control appears.
 */
package uz.gap.messenger.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.withText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.GapApplication;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void newUserStartsOnThePhoneLoginScreen() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Confirms that the manifest's application class is in use, so app-level setup ran before
        // the activity was created.
        assertTrue(activity.getApplication() instanceof GapApplication);
        assertNotNull(withText(activity.getWindow().getDecorView(), "get code"));
    }
}
