/*
 * Records a handshake payload received in a group call, together with the shared call fields and
 * the long peer id that comes with it. The payload is typed as the base CallPayload, so any
 * subclass fits, and its comparison is left to that subclass's equals; for CallSessionId this
 * compares the wrapped string. Equality, hashing and toString cover all six fields.
 */
package uz.gap.messenger.call;

import kotlin.jvm.internal.Intrinsics;

public final class CallGroupHandshakeReceiveEvent implements CallGroupEvent {
    private final long callId;
    private final long accessHash;
    private final int version;
    private final int date;
    /**
     * May be null: equals then uses Intrinsics.areEqual, and hashCode adds 0. A plain CallPayload
     * instance has no equals of its own, so two such payloads match only if they are the same
     * object.
     */
    private final CallPayload handshake;
    private final long peerId;

    public CallGroupHandshakeReceiveEvent(
            long callId, long accessHash, int version, int date, CallPayload handshake, long peerId
    ) {
        super();
        this.callId = callId;
        this.accessHash = accessHash;
        this.version = version;
        this.date = date;
        this.handshake = handshake;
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

    public final CallPayload getHandshake() {
        return handshake;
    }

    public final long getPeerId() {
        return peerId;
    }

    @Override
    public boolean equals(Object other) {
        boolean same;
        if (this != other) {
            if (other instanceof CallGroupHandshakeReceiveEvent) {
                CallGroupHandshakeReceiveEvent that = (CallGroupHandshakeReceiveEvent)other;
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

                if (same && Intrinsics.areEqual(this.handshake, that.handshake)) {
                    same = true;
                } else {
                    same = false;
                }

                if (same && this.peerId == that.peerId) {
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
        // Example: every numeric field 0, a null handshake and peerId 5: the first statement gives
        // 0, then (0 + 0) * 31 + 5 = 5.
        int result = (((Long.valueOf(this.getCallId()).hashCode() * 31
                + Long.valueOf(this.getAccessHash()).hashCode()) * 31
                + Integer.valueOf(this.getVersion()).hashCode()) * 31
                + Integer.valueOf(this.getDate()).hashCode()) * 31;
        CallPayload handshake = this.handshake;
        return (result + (handshake != null ? handshake.hashCode() : 0)) * 31
                + Long.valueOf(this.peerId).hashCode();
    }

    @Override
    public String toString() {
        return "CallGroupHandshakeReceiveEvent(callId="
                + this.getCallId()
                + ", accessHash="
                + this.getAccessHash()
                + ", version="
                + this.getVersion()
                + ", date="
                + this.getDate()
                + ", handshake="
                + this.handshake
                + ", peerId="
                + this.peerId
                + ")";
    }
}
