/*
 * Checks that an eight-digit number is refused on the phone screen with a toast and is never sent.
 * The test first waits until the connection is ONLINE, so a missing code on the server shows that
 * the app refused the number and not that it could not reach the server.
 */
package uz.gap.messenger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.connection.ConnectionService;
import uz.gap.messenger.connection.ConnectionService.ConnectionState;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneLengthTest {

    @Test
    public void numberOfWrongLengthIsRefusedBeforeAnyRequest() throws Exception {
        MessengerServer server = AppTestSupport.server();
        LauncherActivity activity = PhoneLoginSupport.launch();
        View root = activity.getWindow().getDecorView();

        idleUntil("the connection", () -> ConnectionService.INSTANCE.getConnectionState().getValue() == ConnectionState.ONLINE);

        find(root, EditText.class, v -> true).setText("90111000");
        withText(root, "get code").performClick();
        Thread.sleep(300); // time enough for a request to reach the server
        // Idling after the real wait runs any callbacks a reply would have posted, such as a
        // switch to the code screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Hey, we need your phone number to be 9 digits", ShadowToast.getTextOfLatestToast());
        // The key is 998 plus the eight typed digits, the number a request would have used.
        assertNull("no code was asked for", server.lastCode("99890111000"));
        assertNull("the phone screen stays", PhoneLoginSupport.codeField(activity));
    }
}
