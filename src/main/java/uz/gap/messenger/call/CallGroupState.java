/*
 * Immutable snapshot of a group call: identifiers and version, active and discarded participant
 * lists, handshake data keyed by Long, a date and the connection. One constructor takes every
 * field. The other takes an int mask and a DefaultConstructorMarker, supplies an empty discarded
 * list when the mask asks for it, and then delegates to the first. Equality, hashing and the text
 * form cover all nine fields.
 */
package uz.gap.messenger.call;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CallGroupState {
    private final long accessHash;
    private final long callId;
    private final CallConnection connection;
    private final int date;
    private final List<CallParticipantData> discardedParticipants;
    private final Map<Long, CallGroupHandshakeData> handshakeDatas;
    private final int internalId;
    private final List<CallParticipantData> participants;
    private final int version;

    /**
     * Collection arguments are stored as given, not copied, so later changes by the caller show
     * through the getters, equals and hashCode.
     */
    public CallGroupState(int internalId, long callId, long accessHash, int version, List<CallParticipantData> participants, Map<Long, CallGroupHandshakeData> handshakeDatas, int date, CallConnection connection, List<CallParticipantData> discardedParticipants) {
        this.internalId = internalId;
        this.callId = callId;
        this.accessHash = accessHash;
        this.version = version;
        this.participants = participants;
        this.handshakeDatas = handshakeDatas;
        this.date = date;
        this.connection = connection;
        this.discardedParticipants = discardedParticipants;
    }

    public final long getAccessHash() {
        return this.accessHash;
    }

    public final long getCallId() {
        return this.callId;
    }

    public final CallConnection getConnection() {
        return this.connection;
    }

    public final List<CallParticipantData> getDiscardedParticipants() {
        return this.discardedParticipants;
    }

    public final Map<Long, CallGroupHandshakeData> getHandshakeDatas() {
        return this.handshakeDatas;
    }

    public final int getDate() {
        return this.date;
    }

    public final int getInternalId() {
        return this.internalId;
    }

    public final List<CallParticipantData> getParticipants() {
        return this.participants;
    }

    public final int getVersion() {
        return this.version;
    }

    public CallGroupState(int internalId, long callId, long accessHash, int version, List participants, Map handshakeDatas, int date, CallConnection connection, List discardedParticipants, int mask, DefaultConstructorMarker marker) {
        // Bit 256 of mask controls only discardedParticipants. When that bit is set, the passed
        // list is ignored and an empty list is used, so a caller may pass null there. No other
        // mask bit has any effect here, and every other argument passes through unchanged.
        // Example: mask 256 with any list gives an empty discarded list, and mask 0 keeps the list
        // given.
        this(internalId, callId, accessHash, version, participants, handshakeDatas, date, connection, (mask & 256) != 0 ? CollectionsKt.emptyList() : discardedParticipants);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallGroupState)) {
            return false;
        }
        CallGroupState callGroupState = (CallGroupState) other;
        // Version and date compare as plain ints, while the collections and the connection compare
        // through null-tolerant equals. As a result, two snapshots of the same call at different
        // versions are unequal.
        return this.internalId == callGroupState.internalId && this.callId == callGroupState.callId && this.accessHash == callGroupState.accessHash && this.version == callGroupState.version && Intrinsics.areEqual(this.participants, callGroupState.participants) && Intrinsics.areEqual(this.handshakeDatas, callGroupState.handshakeDatas) && this.date == callGroupState.date && Intrinsics.areEqual(this.connection, callGroupState.connection) && Intrinsics.areEqual(this.discardedParticipants, callGroupState.discardedParticipants);
    }

    @Override
    public int hashCode() {
        // A null collection or connection adds 0, which matches equals treating two nulls as
        // equal. The multiply-by-31 steps wrap on overflow.
        int result = ((((((Integer.hashCode(this.internalId) * 31) + Long.hashCode(this.callId)) * 31) + Long.hashCode(this.accessHash)) * 31) + Integer.hashCode(this.version)) * 31;
        List<CallParticipantData> list = this.participants;
        int result2 = (result + (list != null ? list.hashCode() : 0)) * 31;
        Map<Long, CallGroupHandshakeData> map = this.handshakeDatas;
        int result3 = ((((result2 + (map != null ? map.hashCode() : 0)) * 31) + Integer.hashCode(this.date)) * 31);
        CallConnection callConnection = this.connection;
        int result4 = (result3 + (callConnection != null ? callConnection.hashCode() : 0)) * 31;
        List<CallParticipantData> list2 = this.discardedParticipants;
        return result4 + (list2 != null ? list2.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "CallGroupState(internalId=" + this.internalId + ", callId=" + this.callId + ", accessHash=" + this.accessHash + ", version=" + this.version + ", participants=" + this.participants + ", handshakeDatas=" + this.handshakeDatas + ", date=" + this.date + ", connection=" + this.connection + ", discardedParticipants=" + this.discardedParticipants + ")";
    }
}
