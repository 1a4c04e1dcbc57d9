/*
 * Records a discarded group call: the four shared CallGroupEvent fields plus peer ids, a
 * CallDiscardReason, an outside flag and an error string. equals, hashCode and toString all run
 * over the eight fields in declaration order. The three reference fields may be null on both sides
 * of a comparison.
 */
package uz.gap.messenger.call;

import java.util.List;
import java.util.Objects;

public final class CallGroupDiscardedEvent implements CallGroupEvent {
    private final long callId;
    private final long accessHash;
    private final int version;
    private final int date;
    /**
     * Stored as the reference passed in, so later changes to that list change this event's
     * equality and hash.
     */
    private final List<Long> peerIds;
    private final CallDiscardReason reason;
    /**
     * Read by isOutside; hashed as 1 when true and 0 when false.
     */
    private final boolean outside;
    /**
     * May be null: Objects.equals treats two nulls as equal, and hashCode adds 0 for null.
     */
    private final String error;

    public CallGroupDiscardedEvent(
            long callId, long accessHash, int version, int date, List<Long> peerIds,
            CallDiscardReason reason, boolean outside, String error
    ) {
        super();
        this.callId = callId;
        this.accessHash = accessHash;
        this.version = version;
        this.date = date;
        this.peerIds = peerIds;
        this.reason = reason;
        this.outside = outside;
        this.error = error;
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

    public final String getError() {
        return error;
    }

    public final boolean isOutside() {
        return outside;
    }

    public final List<Long> getPeerIds() {
        return peerIds;
    }

    public final CallDiscardReason getReason() {
        return reason;
    }

    @Override
    public boolean equals(Object other) {
        boolean same;
        if (this != other) {
            if (other instanceof CallGroupDiscardedEvent) {
                CallGroupDiscardedEvent that = (CallGroupDiscardedEvent)other;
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

                if (same && Objects.equals(this.peerIds, that.peerIds)) {
                    same = true;
                } else {
                    same = false;
                }

                if (same && Objects.equals(this.reason, that.reason)) {
                    same = true;
                } else {
                    same = false;
                }

                if (same && this.outside == that.outside) {
                    same = true;
                } else {
                    same = false;
                }

                if (same && Objects.equals(this.error, that.error)) {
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
        // The first statement folds the four numeric fields and multiplies by 31, ready for the
        // next term; each later line adds one field and multiplies again. Example: all numbers 0,
        // a null list, reason and error, and outside true give 0, 0, 0, then (0 + 1) * 31 = 31,
        // plus 0, so 31.
        int result = (((Long.valueOf(this.getCallId()).hashCode() * 31
                + Long.valueOf(this.getAccessHash()).hashCode()) * 31
                + Integer.valueOf(this.getVersion()).hashCode()) * 31
                + Integer.valueOf(this.getDate()).hashCode()) * 31;
        result = (result + (this.peerIds != null ? this.peerIds.hashCode() : 0)) * 31;
        result = (result + (this.reason != null ? this.reason.hashCode() : 0)) * 31;
        result = (result + (this.outside ? 1 : 0)) * 31;
        return result + (this.error != null ? this.error.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints the fields in the same order in which the hash folds them.
        return "CallGroupDiscardedEvent(callId="
                + this.getCallId()
                + ", accessHash="
                + this.getAccessHash()
                + ", version="
                + this.getVersion()
                + ", date="
                + this.getDate()
                + ", peerIds="
                + this.peerIds
                + ", reason="
                + this.reason
                + ", outside="
                + this.outside
                + ", error="
                + this.error
                + ")";
    }
}
