package uz.gap.messenger.ui.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.fragments.CallLogsFragment;
import uz.gap.messenger.ui.main.MainActivity;
import uz.gap.messenger.ui2.cells.CallLogCell;

@RunWith(RobolectricTestRunner.class)
public class CallLogsTest {

    @Test
    public void theCallsPageListsEachCallsDirectionOutcomeAndDurationAndATapCallsBack() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998913000031", "Ann", "Logger");
        long bob = server.addUser("998913000032", "Bob", "Friend");
        ActivityController<MainActivity> main = CallsSupport.startWithContacts("998913000031", "998913000032");

        long incoming = server.call(bob, me);
        CallActivity screen = CallsSupport.callScreen();
        main.pause().stop();
        idleUntil("the incoming call", () -> screen.findViewById(R.id.call_accept).isShown());
        screen.findViewById(R.id.call_accept).performClick();
        idleUntil("the media connection", () -> server.callConnected(incoming, bob, me));
        Thread.sleep(1100);
        server.hangUp(bob, incoming);
        idleUntil("the call ended", () -> CallsSupport.status(screen).equals(screen.getString(R.string.call_status_ended)));

        RecyclerView log = callsPage(main, 1);
        assertEquals(180f, log.getChildAt(0).findViewById(R.id.imageViewStatus).getRotation(), 0f);
        assertTrue(subtitle(log, 0), subtitle(log, 0).matches("Hangup, 00:0[1-3]"));

        log.getChildAt(0).performClick();
        CallActivity again = CallsSupport.callScreen();
        main.pause().stop();
        idleUntil("the call back on the server", () -> server.calls().size() == 2 && server.callMembers(server.calls().get(1)).containsKey(bob));
        again.findViewById(R.id.call_hangup).performClick();
        idleUntil("the call back ended", () -> server.callMembers(server.calls().get(1)).get(me) == CallsSupport.ENDED);

        log = callsPage(main, 2);
        assertEquals(0f, log.getChildAt(0).findViewById(R.id.imageViewStatus).getRotation(), 0f);
        assertEquals("Missed", subtitle(log, 0));
    }

    /** Once [rows] calls are stored, brings the main screen back and shows its calls page listing them. */
    private static RecyclerView callsPage(ActivityController<MainActivity> main, int rows) throws InterruptedException {
        idleUntil(rows + " calls stored", () -> CallLogsFragment.Companion.loadCallLogs(MessagesStorage.Companion.getInstance())
                .subscribeOn(Schedulers.io()).blockingGet().size() == rows);
        main.restart().resume();
        View root = main.get().getWindow().getDecorView();
        find(root, ViewPager.class, v -> true).setCurrentItem(1);
        RecyclerView[] log = new RecyclerView[1];
        idleUntil(rows + " calls in the log", () -> {
            log[0] = find(root, RecyclerView.class, v -> v.getChildCount() > 0 && v.getChildAt(0) instanceof CallLogCell);
            return log[0] != null && log[0].getChildCount() == rows;
        });
        return log[0];
    }

    private static String subtitle(RecyclerView log, int row) {
        return ((TextView) log.getChildAt(row).findViewById(R.id.textViewSubTitle)).getText().toString();
    }
}
