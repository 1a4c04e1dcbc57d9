package uz.gap.messenger.ui.calls;

import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class AddMemberTest {

    @Test
    public void aContactAddedFromTheCallScreenJoinsTheCallWithAThirdTile() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998913000021", "Ann", "Host");
        long bob = server.addUser("998913000022", "Bob", "First");
        long carl = server.addUser("998913000023", "Carl", "Third");
        CallActivity call = CallsSupport.call(CallsSupport.startWithContacts("998913000021", "998913000022", "998913000023"), bob);
        idleUntil("the call on the server", () -> server.calls().size() == 1);
        long callId = server.calls().get(0);
        server.acceptCall(bob, callId);
        idleUntil("the media connection", () -> CallsSupport.showsDuration(call) && server.callConnected(callId, bob, me));
        ViewGroup conference = call.findViewById(R.id.call_conference);
        idleUntil("two tiles", () -> tiles(conference) == 2);

        call.findViewById(R.id.call_add_member).performClick();
        View picker = call.findViewById(R.id.call_fragment_container);
        AtomicReference<View> row = new AtomicReference<>();
        idleUntil("Carl in the contacts", () -> {
            RecyclerView list = find(picker, RecyclerView.class, v -> true);
            row.set(list == null ? null : find(list, View.class, v -> v.getParent() == list && withText(v, "Carl Third") != null));
            return row.get() != null;
        });
        row.get().performClick();
        find(picker, FloatingActionButton.class, v -> true).performClick();

        idleUntil("Carl called", () -> server.callMembers(callId).containsKey(carl));
        idleUntil("three tiles", () -> tiles(conference) == 3);
        server.acceptCall(carl, callId);
        idleUntil("Carl's media connection", () -> server.callConnected(callId, carl, me));
    }

    private static int tiles(ViewGroup conference) {
        int shown = 0;
        for (int i = 0; i < conference.getChildCount(); i++) {
            if (conference.getChildAt(i) instanceof CallParticipantView && conference.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        }
        return shown;
    }
}
