/*
 * Checks the connection status bar while the server comes up. With no server yet the bar shows
 * "Connecting...", and once the server is running the bar disappears and the connection service
 * reports ONLINE.
 */
package uz.gap.messenger.connection;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.ui.main.MainActivity;
import uz.gap.messenger.ui.views.StatusBarView;

@RunWith(RobolectricTestRunner.class)
public class StatusBarTest {

    /** The app starts before its server: the bar says it is connecting, and leaves once the server is up. */
    @Test
    public void statusBarGoesFromConnectingToOnline() throws Exception {
        // The activity is built before server() is ever called here, so no server is listening
        // yet.
        View decor = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        idleUntil("the connecting bar", () -> {
            StatusBarView bar = find(decor, StatusBarView.class, v -> true);
            return bar != null && withText(bar, "Connecting...") != null;
        });
        // Starting the server is all it takes; the app reconnects by itself.
        AppTestSupport.server();
        // find matches only views that are shown, so a hidden bar counts as gone.
        idleUntil("the bar to leave", () -> find(decor, StatusBarView.class, v -> true) == null);
        assertEquals(ConnectionService.ConnectionState.ONLINE, ConnectionService.INSTANCE.getState().getValue());
    }
}
