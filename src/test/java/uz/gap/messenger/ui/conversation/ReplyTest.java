/*
 * Checks how replies get attached to sent messages. In the first test "Reply" is picked from one
 * message's menu, and the sent text must carry that message's id as its reply target, with the
 * server holding all three texts in order. In the second a long press opens the menu, which is
 * dismissed, and then a tap follows. The text sent next must not point at the pressed message.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import uz.gap.messenger.AppTestSupport;

import uz.gap.messenger.dataLayer.MessagesHelper.MessageSendStatus;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ReplyTest {

    @Test
    public void aReplyPointsAtTheMessageItAnswers() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909500001", "Ann", "Replier");
        long bob = server.addUser("998909500002", "Bob", "Asker");
        server.sendText(bob, me, "lunch at noon?");
        server.sendText(bob, me, "or later");
        ConversationSupport.signIn("998909500001");
        ConversationFragment chat = ConversationSupport.openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), "Bob Asker");
        idleUntil("the history", () -> ConversationSupport.texts(chat).size() == 2);

        ConversationSupport.pick(chat, "lunch at noon?", "Reply");
        ConversationSupport.send(chat, "noon is fine");
        // The reply's row is read only after its status reaches DELIVERED, meaning the server has
        // taken it.
        idleUntil("the reply sent", () -> ConversationSupport.status(chat, "noon is fine") == MessageSendStatus.DELIVERED);
        assertEquals(ConversationSupport.row(chat, "lunch at noon?").getMessage().getId(),
                ConversationSupport.row(chat, "noon is fine").getMessage().getReplyToId());
        // server.messages lists oldest first, the reverse of the on-screen order from texts.
        assertEquals(List.of("lunch at noon?", "or later", "noon is fine"), server.messages(bob, me));
    }

    /** A long press only opens the message menu: a tap right after it is a first tap, not a double tap's second. */
    @Test
    public void aTapAfterALongPressDoesNotStartAReply() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909500031", "Ann", "Presser");
        long bob = server.addUser("998909500032", "Bob", "Luncher");
        server.sendText(bob, me, "lunch at noon?");
        ConversationSupport.signIn("998909500031");
        ConversationFragment chat = ConversationSupport.openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), "Bob Luncher");
        RecyclerView list = AppTestSupport.find(chat.getMessagesListView(), RecyclerView.class, v -> true);
        idleUntil("the history", () -> ConversationSupport.texts(chat).size() == 1 && list.getChildCount() == 1);

        View row = list.getChildAt(0);
        // Both events share one down time so the row treats them as a single gesture; the up event
        // takes the time after idling.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling past the long-press timeout, plus 200 ms, lets the row's queued long-press
        // callback run while the finger is still down; e.g. a 400 ms timeout advances the looper
        // 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The menu dialog the long press opened is closed so the next tap reaches the row.
        ShadowDialog.getLatestDialog().dismiss();
        // A single tap, which would complete a double tap if the long press's touch were counted
        // as the first one.
        row.performClick();
        ConversationSupport.send(chat, "see you");
        // The test waits for both the server copy and the row, so the row's reply id is read after
        // the send is reflected in the list.
        idleUntil("the message sent", () -> server.messages(bob, me).contains("see you") && ConversationSupport.row(chat, "see you") != null);
        assertNotEquals(ConversationSupport.row(chat, "lunch at noon?").getMessage().getId(),
                ConversationSupport.row(chat, "see you").getMessage().getReplyToId());
    }
}
