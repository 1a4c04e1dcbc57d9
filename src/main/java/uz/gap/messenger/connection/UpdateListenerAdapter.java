/*
 * Adapts a Kotlin one-argument function to LiveConnection.UpdateListener, passing each Envelope
 * straight to it and discarding its result.
 */
package uz.gap.messenger.connection;

import codec.frame.Messages;

final class UpdateListenerAdapter implements LiveConnection.UpdateListener {

    UpdateListenerAdapter(kotlin.jvm.functions.Function1 function) {
        this.function = function;
    }

    final private kotlin.jvm.functions.Function1 function;

    @Override
    public final void onUpdate(Messages.Envelope update) {
        this.function.invoke(update);
    }
}
