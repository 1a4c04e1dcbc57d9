package uz.gap.messenger.thumbnail;

import h.x;

final class DispatchFunction<T, R> implements g.a.z.h_2<T, R> {
    public static final DispatchFunction INSTANCE = new DispatchFunction();

    DispatchFunction() {
    }

    public final void dispatch(x unit) {
        l.a.a.a("Dispatch from just", new Object[0]);
        AudioHydraHead.INSTANCE.dispatchProgress(AudioHydraHead.player.getCurrentPosition());
    }

    @Override
    public Object apply(Object value) {
        // Publishes the current player position as a side effect; the unit result carries no data.
        dispatch((x) value);
        return x.a;
    }
}
