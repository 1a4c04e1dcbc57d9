/*
 * Immutable event carrying the identifying fields of a group call through the CallGroupEvent
 * interface, plus a peer id that only this type adds. Equality, hashing and the text form cover
 * all five fields, so two events are equal only when call id, access hash, version, date and peer
 * id all match.
 */
package uz.gap.messenger.call;

public final class CallGroupAcceptingEvent implements CallGroupEvent {
    private final long accessHash;
    private final long callId;
    private final int date;
    private final long peerId;
    private final int version;

    /**
     * Three of the parameters are long values, so passing them in the wrong order still compiles.
     */
    public CallGroupAcceptingEvent(long callId, long accessHash, int version, int date, long peerId) {
        this.callId = callId;
        this.accessHash = accessHash;
        this.version = version;
        this.date = date;
        this.peerId = peerId;
    }

    @Override // uz.gap.messenger.call.CallGroupEvent
    public long getAccessHash() {
        return this.accessHash;
    }

    @Override // uz.gap.messenger.call.CallGroupEvent
    public long getCallId() {
        return this.callId;
    }

    @Override // uz.gap.messenger.call.CallGroupEvent
    public int getDate() {
        return this.date;
    }

    public final long getPeerId() {
        return this.peerId;
    }

    @Override // uz.gap.messenger.call.CallGroupEvent
    public int getVersion() {
        return this.version;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallGroupAcceptingEvent)) {
            return false;
        }
        CallGroupAcceptingEvent callGroupAcceptingEvent = (CallGroupAcceptingEvent) other;
        return getCallId() == callGroupAcceptingEvent.getCallId() && getAccessHash() == callGroupAcceptingEvent.getAccessHash() && getVersion() == callGroupAcceptingEvent.getVersion() && getDate() == callGroupAcceptingEvent.getDate() && this.peerId == callGroupAcceptingEvent.peerId;
    }

    @Override
    public int hashCode() {
        // Folds the fields in constructor order with the multiply-by-31 step; int arithmetic
        // overflows and wraps silently.
        return (((((((Long.hashCode(getCallId()) * 31) + Long.hashCode(getAccessHash())) * 31) + Integer.hashCode(getVersion())) * 31) + Integer.hashCode(getDate())) * 31) + Long.hashCode(this.peerId);
    }

    @Override
    public String toString() {
        return "CallGroupAcceptingEvent(callId=" + getCallId() + ", accessHash=" + getAccessHash() + ", version=" + getVersion() + ", date=" + getDate() + ", peerId=" + this.peerId + ")";
    }
}
