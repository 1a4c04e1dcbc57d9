package uz.gap.messenger.ui.conversation.messages;

import h.x;

final class ResultToOne<T, R> implements g.a.z.h_2 {
    public static final ResultToOne INSTANCE = new ResultToOne();

    /**
     * Discards the result and always yields 1 for each completed forward.
     */
    public final long toOne(x it) {
        return 1;
    }

    @Override public Object apply(Object obj) {
        return toOne((x) obj);
    }
}
