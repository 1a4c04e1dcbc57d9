/*
 * Feeds malformed or partly unreadable updates straight into the app's update handling. The first
 * test passes only if onData returns without throwing. The second checks that a good message in
 * the same batch as a bad call signal is still stored.
 */
package uz.gap.messenger.connection;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.ConnectionTestSupport.storedTexts;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import codec.frame.Messages;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.connection.updates.UpdatesCenter;

@RunWith(RobolectricTestRunner.class)
public class UpdateSlipsTest {

    /** An update without payload (the client passes null) is dropped, not thrown on the client's callback thread. */
    @Test
    public void updateWithoutPayloadIsDropped() {
        // Null payload and null second argument with a 0 value; the test passes if this call
        // returns normally.
        GapApplication.Companion.getInstance().getLiveConnection().onData(null, null, 0);
    }

    /** A call signal that can't be read skips itself only: the batch's message is still stored. */
    @Test
    public void unreadableCallSignalKeepsTheRestOfTheBatch() {
        // The signaling object has none of its fields set, which makes the call update unreadable.
        Messages.UpdatePhoneCall call = new Messages.UpdatePhoneCall();
        call.setPhoneCall(new Messages.PhoneCallSignaling());
        Messages.PeerUser peer = new Messages.PeerUser();
        peer.setUserId(555);
        Messages.Message text = new Messages.Message();
        // The sender 555 is the peer, so the message is stored in the private dialog with user 555
        // that storedTexts reads.
        text.setId(1); text.setFromId(555); text.setToId(peer); text.setDate(1000); text.setMessage("kept");
        text.setMedia(new Messages.MessageMediaEmpty());
        Messages.UpdateNewMessage message = new Messages.UpdateNewMessage();
        message.setMessage(text);
        // The bad call comes first, so the message is stored only if processing goes on past it.
        List<Messages.AbstractFullBox> updates = Arrays.asList(call, message);
        // All lists except the updates are empty, and the empty timeline is used, so only these
        // two updates are applied.
        UpdatesCenter.INSTANCE.applyUpdates(new TimelineManager.Diffs(Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList(), updates, null, false, false, UpdatesCenter.INSTANCE.getEmptyTimeline()));
        assertEquals(Collections.singletonList("kept"), storedTexts(555));
    }
}
