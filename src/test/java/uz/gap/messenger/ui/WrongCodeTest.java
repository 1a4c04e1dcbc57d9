/*
 * Enters a wrong code and checks the error toast and that the field stays enabled. It then enters
 * the right code and reaches the main screen.
 */
package uz.gap.messenger.ui;

import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class WrongCodeTest {

    @Test
    public void wrongCodeShowsItsMessageAndAllowsAnotherTry() throws Exception {
        MessengerServer server = AppTestSupport.server();
        server.addUser("998901110002", "Dilnoza", "Saidova");
        LauncherActivity activity = PhoneLoginSupport.launch();
        EditText code = PhoneLoginSupport.requestCode(server, activity, "901110002");
        String right = server.lastCode("998901110002");

        // The wrong code is 111111 unless that is the issued code, in which case it is 222222, so
        // it always differs from the real one.
        PhoneLoginSupport.enterCode(code, right.equals("111111") ? "222222" : "111111");
        idleUntil("the wrong code's message",
                () -> "Your code is invalid, resend to gain new code".equals(ShadowToast.getTextOfLatestToast()));
        // An enabled field shows the user can type again without requesting a new code.
        assertTrue("the code field takes another try", code.isEnabled());

        // The submit button is throttled: let its window pass before the second try.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // Both the looper's fake clock and real time move on by 500 ms, so the throttle window
        // passes whichever clock it reads.
        Thread.sleep(500);
        PhoneLoginSupport.enterCode(code, right);
        PhoneLoginSupport.awaitMain(activity);
    }
}
