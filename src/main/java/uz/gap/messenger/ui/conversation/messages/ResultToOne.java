/*
 * RxJava function that maps a completed Unit result to the constant 1L, so each forward counts as
 * one.
 */
package uz.gap.messenger.ui.conversation.messages;

import kotlin.Unit;

final class ResultToOne<T, R> implements io.reactivex.functions.Function {
    public static final ResultToOne INSTANCE = new ResultToOne();

    public final long toOne(Unit it) {
        return 1;
    }

    @Override public Object apply(Object obj) {
        return toOne((Unit) obj);
    }
}
