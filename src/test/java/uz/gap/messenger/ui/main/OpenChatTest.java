package uz.gap.messenger.ui.main;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.conversation.messages.MessagesAdapter;
import uz.gap.messenger.ui.fragments.ConversationFragment;

@RunWith(RobolectricTestRunner.class)
public class OpenChatTest {

    @Test
    public void tappingAChatOpensItsConversation() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998907000021", "Ann", "Main");
        long bob = server.addUser("998907000022", "Bob", "Friend");
        server.sendText(bob, me, "open me");
        MainScreenSupport.signIn("998907000021");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("the dialog", () -> withText(activity.getWindow().getDecorView(), "open me") != null);

        MainScreenSupport.chats(activity.getWindow().getDecorView()).getChildAt(0).performClick();
        idleUntil("the conversation", () -> activity.getSupportFragmentManager().findFragmentByTag("conversation") != null);
        Fragment conversation = activity.getSupportFragmentManager().findFragmentByTag("conversation");
        assertEquals(ConversationFragment.class, conversation.getClass());
        idleUntil("its title and message", () -> conversation.getView() != null && withText(conversation.getView(), "Bob Friend") != null
                && AppTestSupport.find(conversation.getView(), RecyclerView.class, v -> v.getAdapter() instanceof MessagesAdapter
                        && v.getAdapter().getItemCount() > 0) != null);
    }
}
