package uz.gap.messenger.connection;

import codec.frame.Messages;

/**
 * Hands every update from the live connection to the given function, unchanged.
 */
final class UpdateListenerAdapter implements LiveConnection.UpdateListener {

    UpdateListenerAdapter(h.f0.c.l_2 function) {
        this.function = function;
    }

    final private h.f0.c.l_2 function;

    @Override
    public final void onUpdate(Messages.Envelope update) {
        this.function.a(update);
    }
}
