/*
 * Records a group call at the discarding step: the shared call id, access hash, version and date,
 * plus a list of peer ids and an error string. The error has no getter and is read only by equals,
 * hashCode and toString, all of which cover the six fields in declaration order.
 */
package uz.gap.messenger.call;

import java.util.List;
import java.util.Objects;

public final class CallGroupDiscardingEvent implements CallGroupEvent {
    private final long callId;
    private final long accessHash;
    private final int version;
    private final int date;
    /**
     * Kept as the reference passed in and compared by List equality, so element order matters.
     */
    private final List<Long> peerIds;
    private final String error;

    public CallGroupDiscardingEvent(
            long callId, long accessHash, int version, int date, List<Long> peerIds, String error
    ) {
        super();
        this.callId = callId;
        this.accessHash = accessHash;
        this.version = version;
        this.date = date;
        this.peerIds = peerIds;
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

    public final List<Long> getPeerIds() {
        return peerIds;
    }

    @Override
    public boolean equals(Object other) {
        boolean same;
        if (this != other) {
            if (other instanceof CallGroupDiscardingEvent) {
                CallGroupDiscardingEvent that = (CallGroupDiscardingEvent)other;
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
        // Folds the numeric fields, then peerIds and error, with null counted as 0. Example: all
        // numbers 0, an empty peer list and a null error: an empty List hashes to 1, so (0 + 1) *
        // 31 = 31, plus 0 gives 31.
        int result = (((Long.valueOf(this.getCallId()).hashCode() * 31
                + Long.valueOf(this.getAccessHash()).hashCode()) * 31
                + Integer.valueOf(this.getVersion()).hashCode()) * 31
                + Integer.valueOf(this.getDate()).hashCode()) * 31;
        result = (result + (this.peerIds != null ? this.peerIds.hashCode() : 0)) * 31;
        return result + (this.error != null ? this.error.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints all six fields, including the error.
        return "CallGroupDiscardingEvent(callId="
                + this.getCallId()
                + ", accessHash="
                + this.getAccessHash()
                + ", version="
                + this.getVersion()
                + ", date="
                + this.getDate()
                + ", peerIds="
                + this.peerIds
                + ", error="
                + this.error
                + ")";
    }
}
