/*
 * Queues message ids for forwarding, as a list that also accepts Message2 objects and filters
 * them. getSingleMessage reads the stored message when exactly one id is queued. batchSend empties
 * the queue and returns a Flowable that loads each queued id and forwards it to the target through
 * ChatViewModel.
 */
package uz.gap.messenger.ui.conversation.messages;

import io.reactivex.Single;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.dataLayer.Message2;
import uz.gap.messenger.dataLayer.MessagesHelper;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.ui.conversation.ChatViewModel;

public final class PendingForward extends java.util.ArrayList<java.lang.Integer> {
    private static final uz.gap.messenger.dataLayer.TargetPeer defaultTarget;

    // The source target is not kept.
    public final void setFromTarget(uz.gap.messenger.dataLayer.TargetPeer target) {
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * Requires exactly one queued id and throws IllegalStateException for an empty or multi-id
     * queue.
     */
    public final io.reactivex.Maybe<uz.gap.messenger.dataLayer.Message2> getSingleMessage() {
        if (size() == 0) {
            throw new IllegalStateException("No messages to forward");
        }
        if (size() > 1) {
            throw new IllegalStateException("Forwarding multiple messages");
        }
        long messageId = ((Number) CollectionsKt.first(this)).intValue();
        // Nothing is read from storage until the Maybe is subscribed.
        return io.reactivex.Maybe.create(new SingleMessageEmitter(messageId));
    }

    public final boolean add(uz.gap.messenger.dataLayer.Message2 message) {
        timber.log.Timber.e("Forward Messages Pending Forward");
        if (!MessagesHelper.INSTANCE.canForward(message)) {
            return false;
        }
        // The id is narrowed to int before the duplicate check, matching the Integer elements.
        int id = (int) message.getId();
        // A message that is already queued is not added again but still returns true, so adding it
        // twice leaves one entry.
        if (!contains(id)) {
            add(Integer.valueOf(id));
        }
        return true;
    }

    public final io.reactivex.Flowable<java.lang.Long> batchSend(final uz.gap.messenger.dataLayer.TargetPeer target, final long accessHash) {
        // Copies the ids so the stream iterates a snapshot that later add calls cannot change.
        ArrayList<Integer> list = new ArrayList<>(this);
        // The queue is cleared when batchSend is called, not when the result is subscribed, so ids
        // are dropped even if nobody subscribes.
        clear();
        // flatMap operators may interleave results, so emissions need not follow queue order.
        io.reactivex.Flowable result = io.reactivex.Flowable.fromIterable(list).<Message2>flatMapMaybe(LoadMessageById.INSTANCE).flatMapSingle(new io.reactivex.functions.Function<Message2, Single<Long>>() {
            @Override
            public Single<Long> apply(Message2 message) {
                return forward(message, target, accessHash);
            }
        });
        return result;
    }

    private final Single<java.lang.Long> forward(final uz.gap.messenger.dataLayer.Message2 source, uz.gap.messenger.dataLayer.TargetPeer target, long accessHash) {
        // Each forward result is mapped to 1L, so the Flowable emits one 1L per forwarded message.
        Single result = GapApplication.Companion.getComponent().get(ChatViewModel.class).forwardMessage(target, accessHash, source.getId()).map(ResultToOne.INSTANCE);
        return result;
    }

    public PendingForward() {
        super();
    }

    static {
        new Companion();
        defaultTarget = new TargetPeer(-1L, 0);
    }

    public static final class Companion {

        private Companion() {
            super();
        }
    }
}
