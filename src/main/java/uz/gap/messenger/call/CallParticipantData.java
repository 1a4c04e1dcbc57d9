/*
 * Describes a call participant by uid, inviter, invite date and CallState, and copy builds a
 * changed instance. equals and hashCode use uid alone, so entries for one user with different
 * states or inviters compare equal.
 */
package uz.gap.messenger.call;

public final class CallParticipantData {

    private final long uid;
    private final long invitedBy;
    private final int invitedDate;
    private final CallState state;

    public CallParticipantData(long uid, long invitedBy, int invitedDate, CallState state) {
        this.uid = uid;
        this.invitedBy = invitedBy;
        this.invitedDate = invitedDate;
        this.state = state;
    }

    public final long getInvitedBy() {
        return invitedBy;
    }

    public final int getInvitedDate() {
        return invitedDate;
    }

    public final CallState getState() {
        return state;
    }

    public final long getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object other) {
        CallParticipantData that;
        boolean same;
        check: {
            that = other instanceof CallParticipantData ? (CallParticipantData)other : null;
            if (that != null) {
                // invitedBy, invitedDate and state play no part here, so a HashSet of these
                // objects keeps one entry per uid.
                same = this.uid == that.uid;
                if (same == true) {
                    break check;
                }
            }

            same = false;
        }

        return same;
    }

    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits. Example: uids 1 and 4294967297 both hash to 1, yet they
        // stay unequal.
        return (int) this.uid;
    }

    // Kotlin copy helper: each set bit in the mask keeps the current value of the matching parameter
    public static CallParticipantData copy$default(
            CallParticipantData data, long uid, long invitedBy, int invitedDate, CallState state, int mask, Object marker
    ) {
        // Example: mask 14 (2 | 4 | 8) keeps invitedBy, invitedDate and state from data and takes
        // the uid that was passed.
        if ((mask & 1) != 0) {
            uid = data.uid;
        }

        if ((mask & 2) != 0) {
            invitedBy = data.invitedBy;
        }

        if ((mask & 4) != 0) {
            invitedDate = data.invitedDate;
        }

        if ((mask & 8) != 0) {
            state = data.state;
        }

        return data.copy(uid, invitedBy, invitedDate, state);
    }

    /**
     * Always returns a new instance, even when every value matches the current one.
     */
    public final CallParticipantData copy(long uid, long invitedBy, int invitedDate, CallState state) {
        return new CallParticipantData(uid, invitedBy, invitedDate, state);
    }

    @Override
    public String toString() {
        return "CallParticipantData(uid=" + uid + ", invitedBy=" + invitedBy + ", invitedDate=" + invitedDate + ", state=" + state + ")";
    }
}
