/*
 * Turns each number into the call manager's internal-id Flowable, filtered by an InternalIdMatcher
 * built from that number.
 */
package uz.gap.messenger.connection;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import uz.gap.messenger.GapApplication;

final class InternalIdLookup<T, R> implements Function<Integer, Flowable<Integer>> {
    final GapApplication application;

    InternalIdLookup(GapApplication gapApplication) {
        this.application = gapApplication;
    }

    @Override
    public final Flowable<Integer> apply(Integer num) {
        return this.application.getCallManager().getInternalIds().filter(new InternalIdMatcher(num));
    }
}
