/*
 * Follows a call from start to end on the caller's side. It is placed from the chat header, and
 * the server then rings it and accepts it for Bob. The screen must move from waiting to ringing to
 * a running duration. Hanging up must end both members, stop CallService, and store one outgoing
 * call log entry.
 */
package uz.gap.messenger.ui.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.schedulers.Schedulers;
import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.call.CallService;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.fragments.CallLogsFragment;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

    @Test
    public void aCallFromTheChatHeaderRingsGoesOngoingWhenAcceptedAndEndsWithALogEntry() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998909310001", "Ann", "Caller");
        long bob = server.addUser("998909310002", "Bob", "Callee");
        // Bob's message gives the chats list a row titled with his name, which callFromChat then
        // opens.
        server.sendText(bob, me, "call me");
        CallsSupport.callFromChat(CallsSupport.start("998909310001"), "Bob Callee");
        CallActivity screen = CallsSupport.callScreen();
        // The app, not the test, creates the call on the server, so its id is read once the call
        // exists there.
        idleUntil("the call on the server", () -> server.calls().size() == 1);
        long call = server.calls().get(0);
        idleUntil("waiting", () -> CallsSupport.status(screen).equals(screen.getString(R.string.call_status_waiting)));

        server.ringCall(bob, call);
        idleUntil("ringing", () -> CallsSupport.status(screen).equals(screen.getString(R.string.call_status_ringing)));
        server.acceptCall(bob, call);
        idleUntil("the media connection", () -> CallsSupport.showsDuration(screen) && server.callConnected(call, bob, me));

        screen.findViewById(R.id.call_hangup).performClick();
        idleUntil("the call ended", () -> CallsSupport.status(screen).equals(screen.getString(R.string.call_status_ended)));
        assertEquals(CallsSupport.ENDED, (int) server.callMembers(call).get(me));
        assertEquals(CallsSupport.ENDED, (int) server.callMembers(call).get(bob));
        // getNextStoppedService hands back the oldest stop not yet read, so CallService's stop
        // must be the first one recorded.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(CallService.class.getName(), stopped.getComponent().getClassName());
        // The log load runs on the io scheduler and blocks. It is polled because the entry may be
        // written after the ended status shows.
        idleUntil("the call log entry", () -> CallLogsFragment.Companion.loadCallLogs(MessagesStorage.Companion.instance())
                .subscribeOn(Schedulers.io()).blockingGet().size() == 1);
        assertTrue(CallLogsFragment.Companion.loadCallLogs(MessagesStorage.Companion.instance()).subscribeOn(Schedulers.io()).blockingGet().get(0).isOutgoing());
    }
}
