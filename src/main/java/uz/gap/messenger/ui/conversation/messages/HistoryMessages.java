/*
 * Immutable holder for one batch of messages loaded for a peer, flagged by where the batch came
 * from. Equality, hashing and toString all use the peer, the list and the flag together, so two
 * batches with the same peer and messages but a different source are not equal.
 */
package uz.gap.messenger.ui.conversation.messages;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import uz.gap.messenger.dataLayer.Message2;
import uz.gap.messenger.dataLayer.TargetPeer;

public final class HistoryMessages {
    private final List<Message2> messages;
    private final TargetPeer peer;
    private final boolean fromCache;

    public HistoryMessages(TargetPeer peer, List<Message2> messages, boolean fromCache) {
        this.peer = peer;
        this.messages = messages;
        this.fromCache = fromCache;
    }

    public final List<Message2> getMessages() {
        return messages;
    }

    public final TargetPeer getPeer() {
        return peer;
    }

    /** True when the messages come from the local store rather than the server. */
    public final boolean isFromCache() {
        return fromCache;
    }

    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof HistoryMessages) {
            HistoryMessages historyMessages = (HistoryMessages) other;
            // Intrinsics.areEqual treats two nulls as equal, so holders with a null peer or list
            // can still match.
            if (Intrinsics.areEqual(this.peer, historyMessages.peer) && Intrinsics.areEqual(this.messages, historyMessages.messages) && this.fromCache == historyMessages.fromCache) {
                return true;
            }
        }
        return false;
    }

    @Override public int hashCode() {
        TargetPeer peer = this.peer;
        int hash = (peer != null ? peer.hashCode() : 0) * 31;
        List<Message2> messages = this.messages;
        // List.hashCode depends on element order, so the same messages in a different order
        // usually give a different hash, which agrees with List.equals.
        hash = (hash + (messages != null ? messages.hashCode() : 0)) * 31;
        boolean fromCache = this.fromCache;
        // Adds 1 when fromCache is true and 0 otherwise, so with peer hash p and list hash m the
        // result is (p*31 + m)*31 + 1 for a cached batch.
        return hash + (fromCache ? 1 : fromCache ? 1 : 0);
    }

    @Override public String toString() {
        return "HistoryMessages(peer=" + this.peer + ", messages=" + this.messages + ", fromCache=" + this.fromCache + ")";
    }
}
