/*
 * Checks that a new title typed on the group info screen is saved to the server and shown in the
 * chats list. The group Trip is made through the UI and its info screen opened. The title field is
 * then set to Holiday and the toolbar action with id 2 is triggered. Finally the test polls the
 * server's title for the group and the list backed by DialogsAdapter for the new text.
 */
package uz.gap.messenger.ui.groups;

import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;
import static uz.gap.messenger.ui.groups.GroupsTestSupport.fragment;
import static uz.gap.messenger.ui.groups.GroupsTestSupport.row;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.adapters.DialogsAdapter;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class RenameGroupTest {

    @Test
    public void theTitleIsSavedFromTheGroupInfo() throws Exception {
        MessengerServer server = AppTestSupport.server();
        server.addUser("998901000062", "Bob", "Member");
        long me = GroupsTestSupport.signIn("998901000061", "998901000062");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GroupsTestSupport.create(GroupsTestSupport.pickMembers(activity, "Bob Member"), "Trip");
        View info = GroupsTestSupport.openInfo(activity, "Trip");

        EditText title = find(info, EditText.class, v -> true);
        // Waiting until the field shows the old title means that title has already arrived, so it
        // cannot replace the text set on the next line.
        idleUntil("the title", () -> "Trip".contentEquals(title.getText()));
        title.setText("Holiday");
        find(info, Toolbar.class, v -> true).getMenu().performIdentifierAction(2, 0);
        long group = server.groups(me).get(0);
        idleUntil("the new title on the server", () -> "Holiday".equals(server.groupTitle(group)));
        View chats = find(activity.getWindow().getDecorView(), RecyclerView.class, v -> v.getAdapter() instanceof DialogsAdapter);
        idleUntil("the new title in the chats list", () -> withText(chats, "Holiday") != null);
    }
}
