/*
 * A Robolectric test creates a group "Trip" with two picked contacts. It checks the group's title
 * and member order on the server. It then sends "hello all" from the conversation fragment that
 * opens afterwards and waits for the server to hand the text to a member. Finally the group must
 * appear in the chats list, found as the RecyclerView whose adapter is a DialogsAdapter.
 */
package uz.gap.messenger.ui.groups;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.adapters.DialogsAdapter;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest {

    @Test
    public void createsAGroupOfTwoContactsAndSendsIntoIt() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long bob = server.addUser("998901000002", "Bob", "Member");
        long carl = server.addUser("998901000003", "Carl", "Member");
        long me = GroupsTestSupport.signIn("998901000001", "998901000002", "998901000003");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        GroupsTestSupport.create(GroupsTestSupport.pickMembers(activity, "Bob Member", "Carl Member"), "Trip");
        // Exactly one group must exist for the signed-in user once creation reaches the server.
        idleUntil("the group on the server", () -> server.groups(me).size() == 1);
        long group = server.groups(me).get(0);
        assertEquals("Trip", server.groupTitle(group));
        // Members are stored with the creator first, then the contacts in the order they were
        // picked.
        assertEquals(List.of(me, bob, carl), server.groupMembers(group));

        idleUntil("the group's conversation", () -> activity.getSupportFragmentManager().findFragmentByTag("conversation") != null);
        ConversationFragment chat = (ConversationFragment) activity.getSupportFragmentManager().findFragmentByTag("conversation");
        // The text is set and onSubmitClicked is called directly, bypassing the send button's view
        // lookup.
        chat.getChatRootView().getChatInputView().getEditText().setText("hello all");
        chat.onSubmitClicked();
        // The group conversation is addressed by the negated group id, so a group with id 5 is
        // read as -5 from the member's side.
        idleUntil("the message at Bob's", () -> server.messages(bob, -group).contains("hello all"));

        View chats = find(activity.getWindow().getDecorView(), RecyclerView.class, v -> v.getAdapter() instanceof DialogsAdapter);
        idleUntil("the group in the chats list", () -> withText(chats, "Trip") != null);
    }
}
