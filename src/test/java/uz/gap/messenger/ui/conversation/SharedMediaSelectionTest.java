/*
 * A Robolectric test opens a chat's shared-media screen holding two photos from the peer and
 * long-presses the second. It checks that only that photo shows a checkmark and reads its message
 * id from the adapter. It then triggers the toolbar's share action. The ShareViewModel held by the
 * application must end up with exactly that one id as its selection.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.R;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.gallery.SharedMediaPagedAdapter;
import uz.gap.messenger.ui.main.MainActivity;
import uz.gap.messenger.ui.share.ShareViewModel;

@RunWith(RobolectricTestRunner.class)
public class SharedMediaSelectionTest {

    @Test
    public void aLongPressSelectsAPhotoAndShareHandsOnlyItToTheShareScreen() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909217001", "Zarina", "Picker");
        long bob = server.addUser("998909217002", "Bob", "Album");
        server.sendPhoto(bob, me, MediaSupport.jpeg(320, 240, Color.RED));
        server.sendPhoto(bob, me, MediaSupport.jpeg(320, 240, Color.GREEN));
        ConversationSupport.signIn("998909217001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Album");
        View shared = MediaSupport.openSharedMedia(activity, chat, "Bob Album");
        RecyclerView list = shared.findViewById(ViewIds.recyclerView);
        // The list shows one child per photo, so two children means both photos are bound.
        idleUntil("both photos", () -> list.getChildCount() == 2);

        // A long press starts selection mode with this item selected.
        list.getChildAt(1).performLongClick();
        idleUntil("the checkmark", () -> list.getChildAt(1).findViewById(ViewIds.checkbox).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(ViewIds.checkbox).getVisibility());
        // The child's adapter position indexes the adapter's current list, which gives the
        // selected message's id.
        long picked = ((SharedMediaPagedAdapter) list.getAdapter()).getCurrentList().get(list.getChildAdapterPosition(list.getChildAt(1))).getId();

        // performIdentifierAction returns true only when a handler consumed the share item.
        assertTrue(((Toolbar) shared.findViewById(ViewIds.toolbar)).getMenu().performIdentifierAction(R.id.share, 0));
        idleUntil("the share screen", () -> MediaSupport.resumed(activity, "share") != null);
        // The selection list must hold only the picked id, not both photos.
        assertEquals(List.of(picked), GapApplication.Companion.instance().of(ShareViewModel.class).getSelectedUserMessageIds().getValue());
    }
}
