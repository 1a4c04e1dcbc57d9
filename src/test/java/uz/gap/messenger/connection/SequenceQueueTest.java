package uz.gap.messenger.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SequenceQueueTest {

    /** Keys must follow the last queued one, also after a poll has reordered the heap; a gap empties the queue. */
    @Test
    public void keysFollowTheLastQueuedOne() {
        SequenceQueue<Long> queue = new SequenceQueue<Long>(key -> key) {
            @Override
            protected void startConsuming() {
            }
        };
        for (long key = 1; key <= 4; key++) queue.add(key);
        assertEquals(Long.valueOf(1), queue.poll());
        queue.add(5L); // the heap's last slot now holds 3, not 4
        assertThrows(SequenceQueue.OutOfSequenceException.class, () -> queue.add(7L));
        assertTrue(queue.isEmpty());
    }
}
