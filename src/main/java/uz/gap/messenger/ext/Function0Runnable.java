/*
 * Adapts a Kotlin no-argument function to Runnable and discards the function's result.
 */
package uz.gap.messenger.ext;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class Function0Runnable implements Runnable {
    private final Function0 function;

    Function0Runnable(Function0 function0) {
        this.function = function0;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Throws if the block returns null; a Kotlin Unit block returns Unit, which passes this
        // check.
        Intrinsics.checkNotNullExpressionValue(this.function.invoke(), "invoke(...)");
    }
}
