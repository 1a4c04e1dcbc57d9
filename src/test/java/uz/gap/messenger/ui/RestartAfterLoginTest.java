/*
 * Logs in once, then imitates an app restart inside the same process and checks that the second
 * launch goes straight to the main screen. The connection is stopped and the view models are
 * cleared, so only what the app stored survives.
 */
package uz.gap.messenger.ui;

import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class RestartAfterLoginTest {

    @Test
    public void restartAfterLoginSkipsTheLoginScreens() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long id = server.addUser("998901110004", "Jasur", "Toshmatov");
        LauncherActivity first = PhoneLoginSupport.launch();
        PhoneLoginSupport.enterCode(PhoneLoginSupport.requestCode(server, first, "901110004"),
                server.lastCode("998901110004"));
        PhoneLoginSupport.awaitMain(first);

        // A restart: a new connection and none of the old view models; only what the app stored is left.
        GapApplication app = GapApplication.getInstance();
        app.stopConnection();
        // Waiting for the server to drop the old session means the final connected check can pass
        // only through the new connection.
        idleUntil("the old connection's end", () -> !server.connected(id));
        app.getViewModelStore().clear();
        app.startConnection();
        LauncherActivity second = PhoneLoginSupport.launch();

        // isFinishing right after setup means the launcher finished itself during creation,
        // without showing the login screens.
        assertTrue("the launcher leaves at once", second.isFinishing());
        PhoneLoginSupport.awaitMain(second);
        idleUntil("the kept session signed in again", () -> server.connected(id));
    }
}
