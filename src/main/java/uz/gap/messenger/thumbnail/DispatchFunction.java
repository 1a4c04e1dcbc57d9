/*
 * RxJava map step in AudioHydraHead's polling loop. Each item logs and posts the shared player's
 * current position as progress, then passes Unit on.
 */
package uz.gap.messenger.thumbnail;

import kotlin.Unit;

final class DispatchFunction<T, R> implements io.reactivex.functions.Function<T, R> {
    public static final DispatchFunction INSTANCE = new DispatchFunction();

    DispatchFunction() {
    }

    public final void dispatch(Unit unit) {
        timber.log.Timber.d("Dispatch from just", new Object[0]);
        AudioHydraHead.INSTANCE.dispatchProgress(AudioHydraHead.player.getCurrentPosition());
    }

    @Override
    public Object apply(Object value) {
        dispatch((Unit) value);
        return Unit.INSTANCE;
    }
}
