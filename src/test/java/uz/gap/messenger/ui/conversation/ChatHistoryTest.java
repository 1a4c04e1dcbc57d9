/*
 * Checks paging of a chat's history: opening the chat shows the newest texts, and scrolling upward
 * loads the older rest. Forty texts alternate between the two users, so the history holds messages
 * from both sides.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

    @Test
    public void openingAChatShowsItsHistoryAndOlderPagesOnScrollUp() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909100001", "Ann", "Reader");
        long bob = server.addUser("998909100002", "Bob", "Writer");
        for (int i = 1; i <= 40; i++) server.sendText(i % 2 == 0 ? me : bob, i % 2 == 0 ? bob : me, "line " + i);
        ConversationSupport.signIn("998909100001");

        ConversationFragment chat = ConversationSupport.openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), "Bob Writer");
        // texts() lists rows newest first, so index 0 holds the last text sent; the wait only
        // needs thirty rows, not the whole history.
        idleUntil("the newest page", () -> ConversationSupport.texts(chat).size() >= 30);
        assertEquals("line 40", ConversationSupport.texts(chat).get(0));

        RecyclerView list = find(chat.getMessagesListView(), RecyclerView.class, v -> true);
        // Each poll scrolls up another 2000 pixels, so the list keeps reaching its top until the
        // older page arrives and the row count is exactly 40.
        idleUntil("the older page", () -> {
            list.scrollBy(0, -2000);
            return ConversationSupport.texts(chat).size() == 40;
        });
        // With all forty rows listed newest first, the oldest text is at index 39.
        assertEquals("line 1", ConversationSupport.texts(chat).get(39));
    }
}
