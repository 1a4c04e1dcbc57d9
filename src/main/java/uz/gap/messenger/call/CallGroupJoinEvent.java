/*
 * Immutable record of a group-call join event: besides the shared call id, access hash, version
 * and date it holds the joining peer ids and the inviter. equals, hashCode and toString all cover
 * the same six fields, so two events are equal only when every one of them matches, and equal
 * events always hash alike.
 */
package uz.gap.messenger.call;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CallGroupJoinEvent implements CallGroupEvent {
    private final long accessHash;
    private final long callId;
    private final int date;
    private final long inviter;
    private final List<Long> peerIds;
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

    public final long getInviter() {
        return this.inviter;
    }

    public final List<Long> getPeerIds() {
        return this.peerIds;
    }

    /**
     * Argument order is callId, accessHash, version, date, peerIds, inviter, which differs from
     * the field declaration order; callId and accessHash are adjacent longs, so swapping them
     * still compiles.
     */
    public CallGroupJoinEvent(long j, long j2, int i, int i2, List<Long> list, long j3) {
        this.callId = j;
        this.accessHash = j2;
        this.version = i;
        this.date = i2;
        this.peerIds = list;
        this.inviter = j3;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CallGroupJoinEvent) {
                CallGroupJoinEvent callGroupJoinEvent = (CallGroupJoinEvent) obj;
                if (getCallId() == callGroupJoinEvent.getCallId()) {
                    if (this.accessHash == callGroupJoinEvent.accessHash) {
                        if (getVersion() == callGroupJoinEvent.getVersion()) {
                            // peerIds compare through List.equals, so the same ids in another
                            // order are unequal; two null lists count as equal.
                            if ((getDate() == callGroupJoinEvent.getDate()) && Intrinsics.areEqual(this.peerIds, callGroupJoinEvent.peerIds)) {
                                if (this.inviter == callGroupJoinEvent.inviter) {
                                    return true;
                                }
                                return false;
                            }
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
        long callId2 = getCallId();
        long j = this.accessHash;
        int hashCode = Integer.hashCode(getDate());
        List<Long> list = this.peerIds;
        // Factor-31 fold of the same fields equals uses, in constructor order; e.g. callId 1,
        // every other number 0 and an empty list (hash 1) steps through 31, 961, 29791, 923521,
        // 923522 and ends at 28629182.
        return ((((((Long.hashCode(callId2) * 31 + Long.hashCode(j)) * 31 + Integer.hashCode(getVersion())) * 31 + hashCode) * 31) + (list != null ? list.hashCode() : 0)) * 31) + Long.hashCode(this.inviter);
    }

    @Override // java.lang.Object
    public String toString() {
        return "CallGroupJoinEvent(callId=" + getCallId() + ", accessHash=" + this.accessHash + ", version=" + getVersion() + ", date=" + getDate() + ", peerIds=" + this.peerIds + ", inviter=" + this.inviter + ")";
    }
}
