/*
 * Orders SequenceItem values by ascending index; SequenceQueue shares the one raw INSTANCE for all
 * element types.
 */
package uz.gap.messenger.connection;

import java.util.Comparator;

final class IndexComparator<T> implements Comparator<SequenceQueue.SequenceItem<T>> {
    public static final IndexComparator INSTANCE = new IndexComparator();

    @Override
    public int compare(SequenceQueue.SequenceItem<T> item1, SequenceQueue.SequenceItem<T> item2) {
        long index1 = item1.getIndex();
        long index2 = item2.getIndex();
        // Compares rather than subtracts, so far-apart indices cannot overflow.
        return index1 < index2 ? -1 : (index1 == index2 ? 0 : 1);
    }
}
