/*
 * Rx predicate that passes only integers equal to the stored internal id, with null matching null.
 */
package uz.gap.messenger.connection;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

final class InternalIdMatcher<T> implements Predicate<Integer> {
    final Integer internalId;

    InternalIdMatcher(Integer num) {
        this.internalId = num;
    }

    @Override
    public final boolean test(Integer num) {
        return Intrinsics.areEqual(num, this.internalId);
    }
}
