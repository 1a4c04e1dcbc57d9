/*
 * Immutable group-call requesting event: the shared call id, access hash, version and date plus a
 * single peer id. A second constructor takes a bit mask and zeroes callId or accessHash before
 * delegating to the first. equals, hashCode and toString cover all five fields.
 */
package uz.gap.messenger.call;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CallGroupRequestingEvent implements CallGroupEvent {
    private final long accessHash;
    private final long callId;
    private final int date;
    private final long peerId;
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

    public final long getPeerId() {
        return this.peerId;
    }

    /**
     * Order is callId, accessHash, version, date, peerId; values are stored without checks.
     */
    public CallGroupRequestingEvent(long j, long j2, int i, int i2, long j3) {
        this.callId = j;
        this.accessHash = j2;
        this.version = i;
        this.date = i2;
        this.peerId = j3;
    }

    // Bits 1 and 2 of the mask replace callId and accessHash with 0.
    public CallGroupRequestingEvent(long j, long j2, int i, int i2, long j3, int mask, DefaultConstructorMarker marker) {
        // Other mask bits are ignored, and version, date and peerId always pass through as given;
        // e.g. mask 2 keeps j as callId and stores accessHash 0. The marker argument is never
        // read.
        this((mask & 1) != 0 ? 0L : j, (mask & 2) != 0 ? 0L : j2, i, i2, j3);
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CallGroupRequestingEvent) {
                CallGroupRequestingEvent callGroupRequestingEvent = (CallGroupRequestingEvent) obj;
                if ((getCallId() == callGroupRequestingEvent.getCallId()) && (getAccessHash() == callGroupRequestingEvent.getAccessHash())) {
                    if ((getVersion() == callGroupRequestingEvent.getVersion()) && getDate() == callGroupRequestingEvent.getDate() && this.peerId == callGroupRequestingEvent.peerId) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Factor-31 fold in field order callId, accessHash, version, date, peerId; e.g. version 1
        // with every other field 0 gives 1, then 31, then 961.
        return (((Long.hashCode(getCallId()) * 31 + Long.hashCode(getAccessHash())) * 31 + Integer.hashCode(getVersion())) * 31 + Integer.hashCode(getDate())) * 31 + Long.hashCode(this.peerId);
    }

    @Override // java.lang.Object
    public String toString() {
        return "CallGroupRequestingEvent(callId=" + getCallId() + ", accessHash=" + getAccessHash() + ", version=" + getVersion() + ", date=" + getDate() + ", peerId=" + this.peerId + ")";
    }
}
