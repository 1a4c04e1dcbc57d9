/*
 * Adapts a Kotlin no-argument function to Callable, so its return value reaches the caller through
 * the Future that submit returns.
 */
package uz.gap.messenger.ext;

import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

final class Function0Callable implements Callable {
    private final Function0 function;

    Function0Callable(Function0 function0) {
        this.function = function0;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        return this.function.invoke();
    }
}
