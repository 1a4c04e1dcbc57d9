package uz.gap.messenger.ui.conversation.messages;

import h.f0.c.l_2;

final class FunctionAdapter implements g.a.z.h_2 {
    private final l_2 transform;

    FunctionAdapter(l_2 transform) {
        this.transform = transform;
    }

    /**
     * Returns the wrapped transform's result for each value without changing it.
     */
    @Override public final Object apply(Object obj) {
        return transform.a(obj);
    }
}
