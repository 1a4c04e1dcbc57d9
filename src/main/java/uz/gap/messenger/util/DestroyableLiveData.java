package uz.gap.messenger.util;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * A LiveData that, once auto-destroy is enabled, destroys itself when its last observer leaves:
 * the value is dropped and the destroy listener (e.g. the loader that fills it) is told, so a
 * load nobody waits for any more can be stopped.
 */
public class DestroyableLiveData<T> extends MutableLiveData<T> {
    private boolean autoDestroy;
    private boolean destroyed;
    private Runnable onDestroy;

    public final void enableAutoDestroy() {
        autoDestroy = true;
    }

    public final boolean isDestroyed() {
        return destroyed;
    }

    public final void setOnDestroyListener(Runnable listener) {
        onDestroy = listener;
    }

    public final void destroy() {
        if (destroyed) return;
        destroyed = true;
        LiveDataValueSetter.set(this, null);
        if (onDestroy != null) onDestroy.run();
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // Only when the last observer has left, not when its owner merely stopped.
        if (autoDestroy && !hasObservers()) destroy();
    }

    @Override
    public void removeObserver(Observer<? super T> observer) {
        super.removeObserver(observer);
        // An observer that was already inactive leaves without an onInactive call.
        if (autoDestroy && !hasObservers()) destroy();
    }
}
