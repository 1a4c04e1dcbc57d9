/*
 * Places a call nobody answers and advances the main looper's clock to test the 30-second limit.
 * At 29 seconds Bob must still be REQUESTED. One second later the screen must show missed and the
 * server must have him ENDED. The call is then stored, and the main screen's calls page must list
 * it as Missed.
 */
package uz.gap.messenger.ui.calls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.call.CallState;
import uz.gap.messenger.server.MessengerServer;
import io.reactivex.schedulers.Schedulers;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.ui.fragments.CallLogsFragment;
import uz.gap.messenger.ui.main.MainActivity;
import uz.gap.messenger.ui2.cells.CallLogCell;

@RunWith(RobolectricTestRunner.class)
public class UnansweredCallTest {

    @Test
    public void aCallNoOneAnswersEndsAsMissedAfterHalfAMinuteAndIsLogged() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long bob = server.addUser("998913000002", "Bob", "Away");
        // Ann's id is not kept, because only Bob's state is checked.
        server.addUser("998913000001", "Ann", "Caller");
        ActivityController<MainActivity> main = CallsSupport.startWithContacts("998913000001", "998913000002");

        CallActivity call = CallsSupport.call(main, bob);
        idleUntil("the call on the server", () -> server.calls().size() == 1);
        long callId = server.calls().get(0);
        idleUntil("waiting for Bob", () -> CallsSupport.status(call).equals(call.getString(R.string.call_status_waiting)));

        // idleFor runs the main looper tasks that fall due within that time, so the timeout must
        // not have fired by 29 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(CallState.REQUESTED.ordinal(), (int) server.callMembers(callId).get(bob));
        // This last second brings the total to 30, the point at which the unanswered call must
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil("the missed call", () -> CallsSupport.status(call).equals(call.getString(R.string.call_status_missed)));
        assertEquals(CallsSupport.ENDED, (int) server.callMembers(callId).get(bob));

        idleUntil("the call stored", () -> CallLogsFragment.Companion.loadCallLogs(MessagesStorage.Companion.getInstance())
                .subscribeOn(Schedulers.io()).blockingGet().size() == 1);
        // CallsSupport.call stopped the main screen, so it is restarted and resumed before its
        // pages are examined; page 1 of its pager holds the call log.
        main.restart().resume();
        find(main.get().getWindow().getDecorView(), ViewPager.class, v -> true).setCurrentItem(1);
        idleUntil("the call in the call log", () -> {
            CallLogCell cell = find(main.get().getWindow().getDecorView(), CallLogCell.class, v -> true);
            return cell != null && withText(cell, "Missed") != null;
        });
    }
}
