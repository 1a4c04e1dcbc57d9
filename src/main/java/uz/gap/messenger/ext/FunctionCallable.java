/*
 * Adapts a Kotlin no-argument function to a Callable so it can be passed to Java executor APIs;
 * call returns whatever the function returns.
 */
package uz.gap.messenger.ext;

import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

final class FunctionCallable implements Callable {
    private final Function0 function;

    FunctionCallable(Function0 function0) {
        this.function = function0;
    }

    @Override
    public final Object call() {
        return this.function.invoke();
    }
}
