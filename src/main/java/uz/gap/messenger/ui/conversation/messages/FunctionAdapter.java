/*
 * Adapts a Kotlin one-argument function to the RxJava Function interface, passing each apply call
 * straight to invoke and returning its result.
 */
package uz.gap.messenger.ui.conversation.messages;

import kotlin.jvm.functions.Function1;

final class FunctionAdapter implements io.reactivex.functions.Function {
    private final Function1 transform;

    FunctionAdapter(Function1 transform) {
        this.transform = transform;
    }

    @Override public final Object apply(Object obj) {
        return transform.invoke(obj);
    }
}
