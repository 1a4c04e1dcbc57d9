/*
 * Holds one snapshot of a group call: the participant list, a start time, and the mute, speaker,
 * camera and front-camera flags. Both state methods look up the current user id from the
 * application's UserViewModel each time they run and then search the participant list for it.
 * Their answers therefore depend on who is the current user when they are called, not when the
 * snapshot was built. getState reports the current user's own entry, while resolveState combines
 * it with the other participants' states.
 */
package uz.gap.messenger.call;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.ui.controllers.UserViewModel;

public final class CallGroupSessionState {
    private final boolean cameraEnabled;
    private final boolean frontCamera;
    private final boolean mute;
    private final List<CallParticipant> participants;
    private final boolean speaker;
    private final int startTime;

    public CallGroupSessionState(List<CallParticipant> participants, int startTime, boolean mute, boolean speaker, boolean cameraEnabled, boolean frontCamera) {
        this.participants = participants;
        this.startTime = startTime;
        this.mute = mute;
        this.speaker = speaker;
        this.cameraEnabled = cameraEnabled;
        this.frontCamera = frontCamera;
    }

    // The current user's own state wins while it is ending, ended or incoming;
    // otherwise the most advanced state among the other participants is used.
    public final CallState resolveState() {
        Object next;
        // This lookup goes through the application-wide controllers on every call; nothing here
        // caches the result.
        long currentUserId = GapApplication.INSTANCE.getControllers().get(UserViewModel.class).getCurrentUserId();
        // The first pass stops at the first entry that belongs to the current user and is in
        // ENDING, ENDED or INCOMING. An own entry in any other state is skipped, and the later
        // passes never look at it.
        Iterator<CallParticipant> it = this.participants.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            CallParticipant callParticipant = (CallParticipant) next;
            if (callParticipant.getUser().getId() == currentUserId && (callParticipant.getState() == CallState.ENDING || callParticipant.getState() == CallState.ENDED || callParticipant.getState() == CallState.INCOMING)) {
                break;
            }
        }
        CallParticipant ownParticipant = (CallParticipant) next;
        if (ownParticipant != null) {
            return ownParticipant.getState();
        }
        // The second pass keeps every participant except the current user, in list order.
        Iterable participants = this.participants;
        ArrayList arrayList = new ArrayList();
        Iterator otherIterator = participants.iterator();
        while (otherIterator.hasNext()) {
            Object other = otherIterator.next();
            if (((CallParticipant) other).getUser().getId() != currentUserId) {
                arrayList.add(other);
            }
        }
        // Picks the entry whose state has the highest CallState ordinal, and the strict less-than
        // keeps the earliest entry on a tie. Example: ordinals 2, 5, 5 in list order select the
        // first entry with 5.
        Iterator maxIterator = arrayList.iterator();
        Object latest;
        if (maxIterator.hasNext()) {
            latest = maxIterator.next();
            int ordinal = ((CallParticipant) latest).getState().ordinal();
            while (maxIterator.hasNext()) {
                Object current = maxIterator.next();
                int currentOrdinal = ((CallParticipant) current).getState().ordinal();
                if (ordinal < currentOrdinal) {
                    latest = current;
                    ordinal = currentOrdinal;
                }
            }
        } else {
            latest = null;
        }
        CallParticipant latestParticipant = (CallParticipant) latest;
        CallState latestState;
        // When there are no other participants, for example when the list holds only the current
        // user, the result is ENDED.
        return (latestParticipant == null || (latestState = latestParticipant.getState()) == null) ? CallState.ENDED : latestState;
    }

    public final boolean isMute() {
        return this.mute;
    }

    public final boolean isCameraEnabled() {
        return this.cameraEnabled;
    }

    public final boolean isFrontCamera() {
        return this.frontCamera;
    }

    public final List<CallParticipant> getParticipants() {
        return this.participants;
    }

    /**
     * Unlike resolveState, this returns the current user's state whatever its value. When the
     * current user has no entry in the list, the result is RINGING.
     */
    public final CallState getState() {
        Object obj;
        long currentUserId = GapApplication.INSTANCE.getControllers().get(UserViewModel.class).getCurrentUserId();
        Iterator<CallParticipant> it = this.participants.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((CallParticipant) obj).getUser().getId() == currentUserId) {
                break;
            }
        }
        CallParticipant callParticipant = (CallParticipant) obj;
        if (callParticipant != null) {
            return callParticipant.getState();
        }
        return CallState.RINGING;
    }

    public final boolean isSpeaker() {
        return this.speaker;
    }

    public final int getStartTime() {
        return this.startTime;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallGroupSessionState)) {
            return false;
        }
        CallGroupSessionState callGroupSessionState = (CallGroupSessionState) other;
        // CallParticipant equality uses only the user id. So two snapshots whose lists hold the
        // same users in the same order pass this list check even when those users' states or views
        // differ.
        return Intrinsics.areEqual(this.participants, callGroupSessionState.participants) && this.startTime == callGroupSessionState.startTime && this.mute == callGroupSessionState.mute && this.speaker == callGroupSessionState.speaker && this.cameraEnabled == callGroupSessionState.cameraEnabled && this.frontCamera == callGroupSessionState.frontCamera;
    }

    @Override
    public int hashCode() {
        List<CallParticipant> list = this.participants;
        // Each boolean hashes as 1 or 0, and the flags are folded in constructor order with the
        // multiply-by-31 step.
        int result = (((list != null ? list.hashCode() : 0) * 31) + Integer.hashCode(this.startTime)) * 31;
        int muteHash = this.mute ? 1 : 0;
        int result2 = (result + muteHash) * 31;
        int speakerHash = this.speaker ? 1 : 0;
        int result3 = (result2 + speakerHash) * 31;
        int cameraEnabledHash = this.cameraEnabled ? 1 : 0;
        int result4 = (result3 + cameraEnabledHash) * 31;
        int frontCameraHash = this.frontCamera ? 1 : 0;
        return result4 + frontCameraHash;
    }

    @Override
    public String toString() {
        return "CallGroupSessionState(participants=" + this.participants + ", startTime=" + this.startTime + ", mute=" + this.mute + ", speaker=" + this.speaker + ", cameraEnabled=" + this.cameraEnabled + ", frontCamera=" + this.frontCamera + ")";
    }
}
