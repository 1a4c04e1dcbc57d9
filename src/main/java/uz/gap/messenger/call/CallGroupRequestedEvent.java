/*
 * Immutable group-call requested event: the shared call id, access hash, version and date plus an
 * admin id, a CallConnection and the member list. equals, hashCode and toString each take all
 * seven fields, so a change to the connection or to any member makes two events unequal and, in
 * general, changes the hash.
 */
package uz.gap.messenger.call;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CallGroupRequestedEvent implements CallGroupEvent {
    private final long accessHash;
    private final long callId;
    private final int date;
    private final long adminId;
    private final CallConnection connection;
    private final List<CallParticipantData> members;
    private final int version;

    @Override // uz.gap.messenger.call.CallGroupEvent
    public long getAccessHash() {
        return this.accessHash;
    }

    @Override // uz.gap.messenger.call.CallGroupEvent
    public long getCallId() {
        return this.callId;
    }

    @Override // uz.gap.messenger.call.CallGroupEvent
    public int getVersion() {
        return this.version;
    }

    @Override // uz.gap.messenger.call.CallGroupEvent
    public int getDate() {
        return this.date;
    }

    public final CallConnection getConnection() {
        return this.connection;
    }

    public final List<CallParticipantData> getMembers() {
        return this.members;
    }

    /**
     * Argument order: callId, accessHash, version, date, adminId, connection, members; callId and
     * accessHash are adjacent longs, so a mixed-up call still compiles. The connection and list
     * are stored as passed.
     */
    public CallGroupRequestedEvent(long j, long j2, int i, int i2, long j3, CallConnection callConnection, List<CallParticipantData> list) {
        this.callId = j;
        this.accessHash = j2;
        this.version = i;
        this.date = i2;
        this.adminId = j3;
        this.connection = callConnection;
        this.members = list;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CallGroupRequestedEvent) {
                CallGroupRequestedEvent callGroupRequestedEvent = (CallGroupRequestedEvent) obj;
                if ((getCallId() == callGroupRequestedEvent.getCallId()) && (getAccessHash() == callGroupRequestedEvent.getAccessHash())) {
                    if (getVersion() == callGroupRequestedEvent.getVersion()) {
                        // connection relies on CallConnection.equals and members on List.equals,
                        // each null-safe through Intrinsics.areEqual; member order counts.
                        if (getDate() == callGroupRequestedEvent.getDate() && this.adminId == callGroupRequestedEvent.adminId && Intrinsics.areEqual(this.connection, callGroupRequestedEvent.connection) && Intrinsics.areEqual(this.members, callGroupRequestedEvent.members)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Folds callId, accessHash, version, date and adminId with factor 31, then connection and
        // members, a null adding 0; e.g. all numbers 0 with null connection and null members
        // yields 0.
        int hashCode = ((((Long.hashCode(getCallId()) * 31 + Long.hashCode(getAccessHash())) * 31 + Integer.hashCode(getVersion())) * 31 + Integer.hashCode(getDate())) * 31 + Long.hashCode(this.adminId)) * 31;
        CallConnection callConnection = this.connection;
        int hashCode2 = (hashCode + (callConnection != null ? callConnection.hashCode() : 0)) * 31;
        List<CallParticipantData> list = this.members;
        return hashCode2 + (list != null ? list.hashCode() : 0);
    }

    @Override // java.lang.Object
    public String toString() {
        return "CallGroupRequestedEvent(callId=" + getCallId() + ", accessHash=" + getAccessHash() + ", version=" + getVersion() + ", date=" + getDate() + ", adminId=" + this.adminId + ", connection=" + this.connection + ", members=" + this.members + ")";
    }
}
