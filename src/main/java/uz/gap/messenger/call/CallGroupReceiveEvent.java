/*
 * Immutable group-call receive event: the shared call id, access hash, version and date plus the
 * list of peer ids. equals and hashCode use all five fields, and toString prints them in
 * constructor order.
 */
package uz.gap.messenger.call;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CallGroupReceiveEvent implements CallGroupEvent {
    private final long accessHash;
    private final long callId;
    private final int date;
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

    public final List<Long> getPeerIds() {
        return this.peerIds;
    }

    /**
     * Parameters are callId, accessHash, version, date, peerIds in that order; a swapped call id
     * and access hash still compile, since both are long.
     */
    public CallGroupReceiveEvent(long j, long j2, int i, int i2, List<Long> list) {
        this.callId = j;
        this.accessHash = j2;
        this.version = i;
        this.date = i2;
        this.peerIds = list;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CallGroupReceiveEvent) {
                CallGroupReceiveEvent callGroupReceiveEvent = (CallGroupReceiveEvent) obj;
                if ((getCallId() == callGroupReceiveEvent.getCallId()) && (getAccessHash() == callGroupReceiveEvent.getAccessHash())) {
                    if (getVersion() == callGroupReceiveEvent.getVersion()) {
                        // The peer list is compared element by element in order; null equals only
                        // null.
                        if ((getDate() == callGroupReceiveEvent.getDate()) && Intrinsics.areEqual(this.peerIds, callGroupReceiveEvent.peerIds)) {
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
        long callId2 = getCallId();
        long accessHash2 = getAccessHash();
        int hashCode = Integer.hashCode(getDate());
        List<Long> list = this.peerIds;
        // Factor-31 fold of the same five fields. Long.hashCode xors the high and low 32-bit
        // halves, so callId 1 and callId 4294967296 both hash to 1, yet equals still tells the two
        // events apart.
        return (((((Long.hashCode(callId2) * 31) + Long.hashCode(accessHash2)) * 31 + Integer.hashCode(getVersion())) * 31 + hashCode) * 31) + (list != null ? list.hashCode() : 0);
    }

    @Override // java.lang.Object
    public String toString() {
        return "CallGroupReceiveEvent(callId=" + getCallId() + ", accessHash=" + getAccessHash() + ", version=" + getVersion() + ", date=" + getDate() + ", peerIds=" + this.peerIds + ")";
    }
}
