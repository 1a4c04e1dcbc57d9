package uz.gap.messenger.ui.conversation.messages;

import io.reactivex.Single;

import kotlin.collections.CollectionsKt;
import kotlin.Metadata;

import java.util.ArrayList;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.dataLayer.Message2;
import uz.gap.messenger.dataLayer.MessagesHelper;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.ui.conversation.ChatViewModel;

@Metadata(d1 = "\0J\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\b\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\t\n\u0002\b\u0003\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u001b2\u0012\u0012\u0004\u0012\u00020\u00020\u0001j\b\u0012\u0004\u0012\u00020\u0002`\u0003:\u0001\u001bB\u0005\u00a2\u0006\u0002\u0010\u0004J\u000e\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u000eJ\u001c\u0010\u000f\u001a\b\u0012\u0004\u0012\u00020\u00110\u00102\u0006\u0010\u0012\u001a\u00020\u00062\u0006\u0010\u0013\u001a\u00020\u0011J\b\u0010\u0014\u001a\u00020\u0015H\u0016J&\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00110\u00172\u0006\u0010\u0018\u001a\u00020\u000e2\u0006\u0010\u0012\u001a\u00020\u00062\u0006\u0010\u0013\u001a\u00020\u0011H\u0002J\f\u0010\u0019\u001a\b\u0012\u0004\u0012\u00020\u000e0\u001aR\u001a\u0010\u0005\u001a\u00020\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0007\u0010\b\"\u0004\b\t\u0010\n\u00a8\u0006\u001c", d2 = {"Luz/gap/messenger/ui/conversation/messages/PendingForward;",
        "Ljava/util/ArrayList;", "", "Lkotlin/collections/ArrayList;", "()V", "fromTarget",
        "Luz/gap/messenger/dataLayer/TargetPeer;", "getFromTarget", "()Luz/gap/messenger/dataLayer/TargetPeer;",
        "setFromTarget", "(Luz/gap/messenger/dataLayer/TargetPeer;)V", "add", "", "message",
        "Luz/gap/messenger/dataLayer/Message;", "batchSend", "Lio/reactivex/Flowable;", "", "target", "accessHash",
        "clear", "", "forward", "Lio/reactivex/Single;", "source", "getSingleMessage", "Lio/reactivex/Maybe;",
        "Companion", "app_release"}, mv = {1, 1, 13})
public final class PendingForward extends java.util.ArrayList<java.lang.Integer> {
    private static final uz.gap.messenger.dataLayer.TargetPeer defaultTarget;

    // The source target is not kept.
    public final void setFromTarget(uz.gap.messenger.dataLayer.TargetPeer target) {
    }

    @Override
    public void clear() {
        super.clear();
    }

    public final io.reactivex.Maybe<uz.gap.messenger.dataLayer.Message2> getSingleMessage() {
        if (size() == 0) {
            throw new IllegalStateException("No messages to forward");
        }
        if (size() > 1) {
            throw new IllegalStateException("Forwarding multiple messages");
        }
        long messageId = ((Number) CollectionsKt.first(this)).intValue();
        return io.reactivex.Maybe.create(new SingleMessageEmitter(messageId));
    }

    public final boolean add(uz.gap.messenger.dataLayer.Message2 message) {
        timber.log.Timber.e("Forward Messages Pending Forward");
        if (!MessagesHelper.INSTANCE.canForward(message)) {
            return false;
        }
        int id = (int) message.getId();
        if (!contains(id)) {
            add(Integer.valueOf(id));
        }
        return true;
    }

    public final io.reactivex.Flowable<java.lang.Long> batchSend(final uz.gap.messenger.dataLayer.TargetPeer target, final long accessHash) {
        ArrayList<Integer> list = new ArrayList<>(this);
        clear();
        io.reactivex.Flowable result = io.reactivex.Flowable.fromIterable(list).flatMapMaybe(LoadMessageById.INSTANCE).flatMapSingle(new io.reactivex.functions.Function<Message2, Single<Long>>() {
            @Override
            public Single<Long> apply(Message2 message) {
                return forward(message, target, accessHash);
            }
        });
        return result;
    }

    private final Single<java.lang.Long> forward(final uz.gap.messenger.dataLayer.Message2 source, uz.gap.messenger.dataLayer.TargetPeer target, long accessHash) {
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
