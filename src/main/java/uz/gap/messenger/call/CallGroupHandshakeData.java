/*
 * Bundles one peer's handshake parts under a uid: ICE candidates, a key-handshake offer and a
 * CallSessionId answer. Any part may be null, and equals and hashCode treat two nulls as equal.
 * uid is read only by those two methods and toString.
 */
package uz.gap.messenger.call;

import kotlin.jvm.internal.Intrinsics;

public final class CallGroupHandshakeData {
    private final long uid;
    private final CallGroupIceCandidatesHandshake ice;
    private final CallGroupKeyHandshake offer;
    /**
     * Compared through CallSessionId.equals, so two answers that wrap the same string match.
     */
    private final CallSessionId answer;

    public CallGroupHandshakeData(
            long uid,
            CallGroupIceCandidatesHandshake ice,
            CallGroupKeyHandshake offer,
            CallSessionId answer
    ) {
        super();
        this.uid = uid;
        this.ice = ice;
        this.offer = offer;
        this.answer = answer;
    }

    public final CallSessionId getAnswer() {
        return answer;
    }

    public final CallGroupIceCandidatesHandshake getIce() {
        return ice;
    }

    public final CallGroupKeyHandshake getOffer() {
        return offer;
    }

    @Override
    public boolean equals(Object other) {
        CallGroupHandshakeData that = other instanceof CallGroupHandshakeData ? (CallGroupHandshakeData)other : null;
        boolean same = false;
        if (that != null && this.uid == that.uid && Intrinsics.areEqual(this.ice, that.ice)) {
            CallGroupKeyHandshake offer = this.offer;
            if (Intrinsics.areEqual(offer, that.offer) && Intrinsics.areEqual(this.answer, that.answer)) {
                same = true;
            }
        }

        return same;
    }

    @Override
    public int hashCode() {
        // Example: uid 1 with ice, offer and answer all null gives ((1 * 31) * 31) * 31 = 29791.
        int uidHash = Long.valueOf(this.uid).hashCode();
        CallGroupIceCandidatesHandshake ice = this.ice;
        int iceHash = ice != null ? ice.hashCode() : 0;
        CallGroupKeyHandshake offer = this.offer;
        int offerHash = offer != null ? offer.hashCode() : 0;
        CallSessionId answer = this.answer;
        int answerHash = answer != null ? answer.hashCode() : 0;

        return ((uidHash * 31 + iceHash) * 31 + offerHash) * 31 + answerHash;
    }

    @Override
    public String toString() {
        return "CallGroupHandshakeData(uid="
                + this.uid
                + ", ice="
                + this.ice
                + ", offer="
                + this.offer
                + ", answer="
                + this.answer
                + ")";
    }
}
