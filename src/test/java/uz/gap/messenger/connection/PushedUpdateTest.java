package uz.gap.messenger.connection;

import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.ConnectionTestSupport.serverPoint;
import static uz.gap.messenger.ConnectionTestSupport.signIn;
import static uz.gap.messenger.ConnectionTestSupport.storedTexts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class PushedUpdateTest {

    /**
     * Texts the server pushes land in the app's storage. The first one meets the fresh account's
     * unset timeline and comes through the difference; the second follows it and is applied by its
     * handler (a lost handler would still advance the timeline, and the text would be missing).
     */
    @Test
    public void pushedMessagesReachTheStorage() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = signIn("998901230011");
        long other = server.addUser("998901230012", "Bobur", "Karimov");
        TimelineManager timeline = GapApplication.Companion.getInstance().of(TimelineManager.class);
        server.sendText(other, me, "first");
        long point = serverPoint();
        idleUntil("the first text", () -> storedTexts(other).contains("first") && timeline.timelinePoint(timeline.currentTimeline()) == point);
        server.sendText(other, me, "second");
        idleUntil("the second text", () -> storedTexts(other).contains("second"));
    }
}
