/*
 * RxJava function that turns a message id into the Maybe returned by the shared MessagesStorage
 * lookup. PendingForward.batchSend uses it in flatMapMaybe.
 */
package uz.gap.messenger.ui.conversation.messages;

import uz.gap.messenger.dataLayer.Message2;
import uz.gap.messenger.dataLayer.MessagesStorage;

final class LoadMessageById<T, R> implements io.reactivex.functions.Function {
    public static final LoadMessageById INSTANCE = new LoadMessageById();

    public final io.reactivex.Maybe<Message2> apply(Integer it) {
        return MessagesStorage.Companion.getInstance().findMessage(it.intValue());
    }

    /**
     * Bridges the raw Function interface by casting, so a non-Integer argument throws
     * ClassCastException.
     */
    @Override public Object apply(Object o) { return apply((Integer) o); }
}
