/*
 * Records a handshake payload sent in a group call: call id, access hash, version, date, a
 * CallPayload and the peer id it went with. Its fields match the received-handshake event one for
 * one. The two classes still never compare equal to each other, because each equals requires its
 * own class.
 */
package uz.gap.messenger.call;

import kotlin.jvm.internal.Intrinsics;

public final class CallGroupHandshakeSentEvent implements CallGroupEvent {
    private final long callId;
    private final long accessHash;
    private final int version;
    private final int date;
    /**
     * Typed as the base CallPayload; null is accepted and compares equal to null.
     */
    private final CallPayload handshake;
    private final long peerId;

    public CallGroupHandshakeSentEvent(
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
            if (other instanceof CallGroupHandshakeSentEvent) {
                CallGroupHandshakeSentEvent that = (CallGroupHandshakeSentEvent)other;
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
        // Folds the four numeric fields, then handshake (0 when null), then peerId through
        // Long.hashCode, which XORs its high and low halves. Example: all fields 0, a null
        // handshake and peerId -1: the halves cancel, so the hash is 0.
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
        return "CallGroupHandshakeSentEvent(callId="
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
