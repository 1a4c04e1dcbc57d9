/*
 * Checks that paging back through a chat's history neither drops nor repeats messages when a page
 * boundary falls among messages from the same second. Seventy-five texts are sent four per second
 * on a stopped server clock. A message from a third user brings the app up to date, and the list
 * is scrolled up until all 75 rows show. The rows must equal the sent order reversed.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SameSecondHistoryTest {

    @Test
    public void olderPagesShowEveryMessageOnceWhenPagesEndWithinASecond() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909100011", "Ann", "Reader");
        long bob = server.addUser("998909100012", "Bob", "Quick");
        List<String> newestFirst = new ArrayList<>();
        int minuteAgo = (int) (System.currentTimeMillis() / 1000) - 60;
        for (int i = 1; i <= 75; i++) {
            // Four a second: a page of 30 ends within a second (lines 45 to 48 share one).
            server.stopClock(minuteAgo + (i - 1) / 4);
            server.sendText(bob, me, "line " + i);
            // Inserting at the front builds the expected list newest first, matching
            // ConversationSupport.texts.
            newestFirst.add(0, "line " + i);
        }
        server.stopClock(0);
        ConversationSupport.signIn("998909100011");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A message from another user brings the app up to date: every line is stored before the chat opens.
        server.sendText(server.addUser("998909100013", "Carl", "Other"), me, "hello");
        idleUntil("carl's message", () -> withText(activity.getWindow().getDecorView(), "hello") != null);

        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Quick");
        // The chat first shows a page of at least 30 rows, before any scrolling.
        idleUntil("the newest page", () -> ConversationSupport.texts(chat).size() >= 30);
        RecyclerView list = find(chat.getMessagesListView(), RecyclerView.class, v -> true);
        idleUntil("all 75 messages", () -> {
            // Each poll scrolls up 2000 pixels and then counts, so older pages keep being
            // requested until 75 rows are present.
            list.scrollBy(0, -2000);
            return ConversationSupport.texts(chat).size() >= 75;
        });
        // Exact list equality catches both a lost line and a line shown twice at a page boundary.
        assertEquals(newestFirst, ConversationSupport.texts(chat));
    }
}
