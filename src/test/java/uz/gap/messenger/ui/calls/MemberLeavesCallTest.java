/*
 * Starts a one-to-one call, adds a third member through the call screen's picker, then has that
 * member hang up on the server. After the leave, and again after a mute, the test compares where
 * my own tile is laid out with where it is drawn. The drawn position comes from getX/getY, so the
 * two match only when no leftover translation moves the tile from its corner.
 */
package uz.gap.messenger.ui.calls;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.server.MessengerServer;

/** A call test of its own class, as the others: the call state of one test would make the next one's call busy. */
@RunWith(RobolectricTestRunner.class)
public class MemberLeavesCallTest {

    /** When the third member leaves, my own tile goes back to its corner and stays there on the next change (mute). */
    @Test
    public void whenTheThirdMemberLeavesMyTileSitsInItsCorner() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser("998913000024", "Ann", "Host");
        long bob = server.addUser("998913000025", "Bob", "First");
        long carl = server.addUser("998913000026", "Carl", "Third");
        CallActivity call = CallsSupport.call(CallsSupport.startWithContacts("998913000024", "998913000025", "998913000026"), bob);
        idleUntil("the call on the server", () -> server.calls().size() == 1);
        long callId = server.calls().get(0);
        // The server accepts for Bob, so the outgoing call goes on without a second device.
        server.acceptCall(bob, callId);
        idleUntil("the media connection", () -> CallsSupport.showsDuration(call) && server.callConnected(callId, bob, me));
        ViewGroup conference = call.findViewById(R.id.call_conference);
        // Child 0 of the conference view is taken as my own tile and kept for the whole test.
        View mine = conference.getChildAt(0);
        CallsSupport.addMember(call, "Carl Third");
        // Waiting until the tile has no pending layout keeps the later bounds checks from reading
        // stale positions.
        idleUntil("three tiles", () -> CallsSupport.tiles(conference) == 3 && !mine.isLayoutRequested());

        server.hangUp(carl, callId);
        idleUntil("two tiles", () -> CallsSupport.tiles(conference) == 2 && !mine.isLayoutRequested());
        assertEquals(new Rect(mine.getLeft(), mine.getTop(), mine.getRight(), mine.getBottom()), shown(mine));
        View mute = call.findViewById(R.id.call_mute);
        mute.performClick();
        idleUntil("muted", () -> mute.isActivated() && !mine.isLayoutRequested());
        assertEquals(new Rect(mine.getLeft(), mine.getTop(), mine.getRight(), mine.getBottom()), shown(mine));
    }

    /**
     * getX/getY add the translation to the layout position, so this Rect equals the layout bounds
     * only at zero translation; left 10 with translationX 0 gives x 10, while translationX 40
     * gives x 50.
     */
    private static Rect shown(View view) {
        return new Rect((int) view.getX(), (int) view.getY(), (int) view.getX() + view.getWidth(), (int) view.getY() + view.getHeight());
    }
}
