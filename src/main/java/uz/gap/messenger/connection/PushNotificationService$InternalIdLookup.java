package uz.gap.messenger.connection;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import uz.gap.messenger.GapApplication;

final class PushNotificationService$InternalIdLookup<T, R> implements Function<Integer, Flowable<Integer>> {
    final GapApplication application;

    PushNotificationService$InternalIdLookup(GapApplication gapApplication) {
        this.application = gapApplication;
    }

    @Override
    public final Flowable<Integer> apply(Integer num) {
        return this.application.getCallManager().getInternalIds().filter(new PushNotificationService$InternalIdLookup$InternalIdMatcher(num));
    }
}
