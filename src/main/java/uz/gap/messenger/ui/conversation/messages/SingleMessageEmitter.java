package uz.gap.messenger.ui.conversation.messages;

import g.a.i_2;
import g.a.k_2;

import uz.gap.messenger.dataLayer.Message2;
import uz.gap.messenger.dataLayer.MessagesStorage;

// Emits the stored message if there is one, then completes.
final class SingleMessageEmitter implements k_2<Message2> {
    final long messageId;

    @Override
    public final void a(i_2<Message2> emitter) {
        Message2 message = MessagesStorage.Companion.getInstance().getMessage(this.messageId);
        if (message != null) emitter.b(message);
        // Completion runs on both paths, so a missing message gives an empty result, not an error.
        emitter.a();
    }

    SingleMessageEmitter(long messageId) {
        this.messageId = messageId;
    }
}
