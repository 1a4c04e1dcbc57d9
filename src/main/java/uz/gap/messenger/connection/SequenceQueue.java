/*
 * Holds items that must arrive in strictly consecutive index order and hands them to a subclass
 * consumer. add derives each item's index through the key function. Under the queue's lock it
 * either starts a new run when the queue is empty or accepts only lastIndex + 1; a gap or repeat
 * clears everything and throws. The first item of a run triggers startConsuming, and the subclass
 * then drains the queue with poll, which returns the lowest index first.
 */
package uz.gap.messenger.connection;

import java.util.Objects;
import java.util.concurrent.PriorityBlockingQueue;

public abstract class SequenceQueue<T> {
    /**
     * Maps each value to its sequence index; it is called before the lock is taken.
     */
    private final kotlin.jvm.functions.Function1<T, Long> keyExtractionFunc;
    /** Index of the last queued item: the queue iterates in heap order, so its last slot is not it. */
    private long lastIndex;
    private final PriorityBlockingQueue<SequenceItem<T>> queue;

    public final int getSize() {
        return this.queue.size();
    }

    public final boolean isEmpty() {
        return getSize() == 0;
    }

    public final boolean add(T value) {
        kotlin.jvm.functions.Function1<T, Long> keyFunc = this.keyExtractionFunc;
        Long index = keyFunc.invoke(value);
        State state;
        synchronized (this.queue) {
            // An empty queue accepts any index and restarts the run, so once the consumer has
            // drained the queue the next add may jump to any index.
            if (this.queue.isEmpty()) {
                state = State.READY;
                this.queue.add(new SequenceItem<>(index.longValue(), value));
                lastIndex = index.longValue();
            } else if (index.longValue() - lastIndex != 1) {
                // every new index has to follow the last queued one
                long expected = lastIndex + 1;
                // Example: after 5, adding 7 (or 5 again) empties the queue and throws expecting
                // 6; the next add then starts a fresh run.
                this.queue.clear();
                throw new OutOfSequenceException(expected, index.longValue());
            } else {
                state = State.NEXT_AVAILABLE;
                this.queue.add(new SequenceItem<>(index.longValue(), value));
                lastIndex = index.longValue();
            }
        }
        // Runs after the lock is released, so subclass code never holds the queue monitor; later
        // adds in the same run do not call it again.
        if (state == State.READY) {
            startConsuming();
        }
        return true;
    }

    public final void clear() {
        this.queue.clear();
    }

    public final T poll() {
        return this.queue.poll().getValue();
    }

    protected abstract void startConsuming();

    public SequenceQueue(kotlin.jvm.functions.Function1<? super T, Long> keyExtractionFunc) {
        this.keyExtractionFunc = (kotlin.jvm.functions.Function1<T, Long>) keyExtractionFunc;
        this.queue = new PriorityBlockingQueue(10, IndexComparator.INSTANCE);
    }

    static final class SequenceItem<T> {
        private final long index;
        private final T value;

        @Override
        public String toString() {
            return "SequenceItem(index=" + this.index + ", value=" + this.value + ")";
        }

        @Override
        public int hashCode() {
            return (Long.hashCode(this.index) * 31) + (this.value != null ? this.value.hashCode() : 0);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || ((other instanceof SequenceItem) && this.index == ((SequenceItem) other).index && Objects.equals(this.value, ((SequenceItem) other).value));
        }

        public SequenceItem(long index, T value) {
            this.index = index;
            this.value = value;
        }

        public final long getIndex() {
            return this.index;
        }

        public final T getValue() {
            return this.value;
        }
    }

    public static final class OutOfSequenceException extends RuntimeException {
        public OutOfSequenceException(long expected, long got) {
            super("Expected correct sequence " + expected + ", but got " + got);
        }
    }

    private enum State {
        READY,
        NEXT_AVAILABLE
    }
}
