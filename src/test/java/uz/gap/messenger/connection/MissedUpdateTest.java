/*
 * Checks that stopping the launcher activity drops the app's connection, and that after resuming,
 * a text the server recorded meanwhile ends up in the app's storage for that dialog.
 */
package uz.gap.messenger.connection;

import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.ConnectionTestSupport.signIn;
import static uz.gap.messenger.ConnectionTestSupport.storedTexts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class MissedUpdateTest {

    /** A text sent while the app is in the background (its connection stopped) comes back through the difference. */
    @Test
    public void missedMessageIsFetchedOnReturn() throws Exception {
        MessengerServer server = AppTestSupport.server();
        // The activity is set up before sign-in, so the later pause and stop act on a running app.
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        long me = signIn("998901230021");
        long other = server.addUser("998901230022", "Bobur", "Karimov");
        launcher.pause().stop();
        // Waits for the server itself to see the disconnect, so the text is sent while the app is
        // away.
        idleUntil("the app to leave the server", () -> !server.connected(me));
        server.sendText(other, me, "while away");
        launcher.start().resume();
        // The text was never delivered live, so it can only arrive through whatever the app
        // fetches on return.
        idleUntil("the missed text", () -> storedTexts(other).contains("while away"));
    }
}
