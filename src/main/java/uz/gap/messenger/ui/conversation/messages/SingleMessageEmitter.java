/*
 * Body of a Maybe that looks up one message by id in the shared MessagesStorage at subscription
 * time.
 */
package uz.gap.messenger.ui.conversation.messages;

import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;

import uz.gap.messenger.dataLayer.Message2;
import uz.gap.messenger.dataLayer.MessagesStorage;

// Emits the stored message if there is one, then completes.
final class SingleMessageEmitter implements MaybeOnSubscribe<Message2> {
    final long messageId;

    @Override
    public final void subscribe(MaybeEmitter<Message2> emitter) {
        // The lookup runs again on every subscription, on the subscribing thread.
        Message2 message = MessagesStorage.Companion.getInstance().getMessage(this.messageId);
        if (message != null) emitter.onSuccess(message);
        // After onSuccess the Maybe has already terminated, so this onComplete takes effect only
        // when no message was found.
        emitter.onComplete();
    }

    SingleMessageEmitter(long messageId) {
        this.messageId = messageId;
    }
}
