/*
 * Carries a group-call confirmation as five primitive final fields: call id, access hash, version,
 * date and peer id. The four CallGroupEvent getters return the shared fields, and getPeerId
 * returns the last one. equals, hashCode and toString all cover the same five fields, so two
 * events built from the same numbers are interchangeable.
 */
package uz.gap.messenger.call;

public final class CallGroupConfirmEvent implements CallGroupEvent {
    private final long callId;
    private final long accessHash;
    private final int version;
    private final int date;
    /**
     * The only field outside the CallGroupEvent getters; equals, hashCode and toString read it
     * directly rather than through getPeerId.
     */
    private final long peerId;

    public CallGroupConfirmEvent(long callId, long accessHash, int version, int date, long peerId) {
        super();
        this.callId = callId;
        this.accessHash = accessHash;
        this.version = version;
        this.date = date;
        this.peerId = peerId;
    }

    @Override
    public long getAccessHash() {
        return accessHash;
    }

    @Override
    public long getCallId() {
        return callId;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public int getDate() {
        return date;
    }

    public final long getPeerId() {
        return peerId;
    }

    @Override
    public boolean equals(Object other) {
        boolean same;
        if (this != other) {
            if (other instanceof CallGroupConfirmEvent) {
                CallGroupConfirmEvent that = (CallGroupConfirmEvent)other;
                if (this.getCallId() == that.getCallId()) {
                    same = true;
                } else {
                    same = false;
                }

                if (same && this.getAccessHash() == that.getAccessHash()) {
                    same = true;
                } else {
                    same = false;
                }

                if (same && this.getVersion() == that.getVersion()) {
                    same = true;
                } else {
                    same = false;
                }

                if (same && this.getDate() == that.getDate()) {
                    same = true;
                } else {
                    same = false;
                }

                if (same && this.peerId == that.peerId) {
                    same = true;
                } else {
                    same = false;
                }

                if (same) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Folds the five fields with multiplier 31 and wraps on int overflow. Example: callId 1
        // with every other field 0 gives 1 * 31^4 = 923521.
        return (((Long.valueOf(this.getCallId()).hashCode() * 31
                + Long.valueOf(this.getAccessHash()).hashCode()) * 31
                + Integer.valueOf(this.getVersion()).hashCode()) * 31
                + Integer.valueOf(this.getDate()).hashCode()) * 31
                + Long.valueOf(this.peerId).hashCode();
    }

    @Override
    public String toString() {
        return "CallGroupConfirmEvent(callId="
                + this.getCallId()
                + ", accessHash="
                + this.getAccessHash()
                + ", version="
                + this.getVersion()
                + ", date="
                + this.getDate()
                + ", peerId="
                + this.peerId
                + ")";
    }
}
