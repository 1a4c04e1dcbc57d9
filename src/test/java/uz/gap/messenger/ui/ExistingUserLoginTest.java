/*
 * Logs in with a number the server already knows and checks that the app skips sign-up and signs
 * in as that user. Only the nine local digits are typed, while the server keys codes by the full
 * number with 998 in front.
 */
package uz.gap.messenger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.controllers.UserViewModel;

@RunWith(RobolectricTestRunner.class)
public class ExistingUserLoginTest {

    @Test
    public void existingUserLogsInWithPhoneAndCode() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long id = server.addUser("998901110001", "Bobur", "Karimov");
        LauncherActivity activity = PhoneLoginSupport.launch();

        PhoneLoginSupport.enterCode(PhoneLoginSupport.requestCode(server, activity, "901110001"),
                server.lastCode("998901110001"));

        PhoneLoginSupport.awaitMain(activity);
        // The sign-up form for a new number is a dialog, so the absence of any dialog shows it was
        // skipped.
        assertNull("no sign-up form for a known number", ShadowDialog.getLatestDialog());
        // The app's current user id must equal the id that addUser returned, so a newly created
        // account would fail this check.
        assertEquals(id, GapApplication.getInstance().of(UserViewModel.class).getCurrentUserId());
    }
}
