package uz.gap.messenger.ext;

import java.util.concurrent.Callable;

/**
 * Adapts a no-argument block to Callable, returning the block's result.
 */
final class Function0Callable implements Callable {
    private final h.f0.c.a function;

    Function0Callable(h.f0.c.a function0) {
        this.function = function0;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        return this.function.invoke();
    }
}
