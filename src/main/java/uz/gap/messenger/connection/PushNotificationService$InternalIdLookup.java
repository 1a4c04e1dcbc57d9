package uz.gap.messenger.connection;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import kotlin.Metadata;

import uz.gap.messenger.GapApplication;

@Metadata(d1 = "\0\u000e\n\0\n\u0002\u0018\u0002\n\u0002\u0010\b\n\u0002\b\u0004\u0010\0\u001a\u0010\u0012\f\u0012\n \u0003*\u0004\u0018\u00010\u00020\u00020\u00012\u0006\u0010\u0004\u001a\u00020\u0002H\n\u00a2\u0006\u0004\b\u0005\u0010\u0006", d2 = {"<anonymous>",
        "Lio/reactivex/Flowable;", "", "kotlin.jvm.PlatformType", "internalId", "apply",
        "(Ljava/lang/Integer;)Lio/reactivex/Flowable;"}, mv = {1, 1, 13})
final class PushNotificationService$InternalIdLookup<T, R> implements Function<Integer, Flowable<Integer>> {
    final GapApplication application;

    PushNotificationService$InternalIdLookup(GapApplication gapApplication) {
        this.application = gapApplication;
    }

    @Override
    public final Flowable<Integer> apply(Integer num) {
        return this.application.getCallManager().getInternalIds().a(new PushNotificationService$InternalIdLookup$InternalIdMatcher(num));
    }
}
