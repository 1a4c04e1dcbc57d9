/*
 * Checks that once the code's countdown ends, tapping RESEND makes the server issue a different
 * code, and that this new code logs in. setCodeTimeout(2) shortens the countdown so the link
 * appears quickly.
 */
package uz.gap.messenger.ui;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class ResendCodeTest {

    @Test
    public void resendAfterTheCountdownGetsANewCode() throws Exception {
        MessengerServer server = AppTestSupport.server();
        server.setCodeTimeout(2);
        server.addUser("998901110005", "Kamola", "Yusupova");
        LauncherActivity activity = PhoneLoginSupport.launch();
        PhoneLoginSupport.requestCode(server, activity, "901110005");
        String first = server.lastCode("998901110005");

        idleUntil("the resend link", () -> {
            // Each poll moves the looper's fake clock on by 200 ms, so the countdown's delayed
            // posts come due without a long real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the countdown runs on the clock
            return find(activity.getWindow().getDecorView(), TextView.class, v -> "RESEND".contentEquals(v.getText())) != null;
        });
        TextView resend = find(activity.getWindow().getDecorView(), TextView.class, v -> "RESEND".contentEquals(v.getText()));
        // A DOWN event and an UP event 50 ms later are sent to the view's centre, in its own
        // coordinates, so the link's own touch handling runs.
        float x = resend.getWidth() / 2f, y = resend.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        resend.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        resend.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The condition waits for the code to change, not merely to exist, because the first code
        // is still stored.
        idleUntil("a new code", () -> !first.equals(server.lastCode("998901110005")));

        // The newest code is entered, not the first one.
        PhoneLoginSupport.enterCode(PhoneLoginSupport.codeField(activity), server.lastCode("998901110005"));
        PhoneLoginSupport.awaitMain(activity);
    }
}
