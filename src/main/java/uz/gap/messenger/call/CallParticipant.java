/*
 * Describes one member of a call: the user, who invited them and when, their call state, their
 * media setup state and an optional video surface. Identity is the user id alone, so equals and
 * hashCode ignore every other field.
 */
package uz.gap.messenger.call;

import android.view.SurfaceView;

import uz.gap.messenger.dataLayer.User;

public final class CallParticipant {
    private final int invitedDate;
    private final long invitedBy;
    private final CallState state;
    private final CallSetupState transmissionState;
    private final User user;
    private final SurfaceView videoView;

    public CallParticipant(User user, long invitedBy, int invitedDate, CallState state, CallSetupState transmissionState, SurfaceView videoView) {
        this.user = user;
        this.invitedBy = invitedBy;
        this.invitedDate = invitedDate;
        this.state = state;
        this.transmissionState = transmissionState;
        this.videoView = videoView;
    }

    public final int getInvitedDate() {
        return this.invitedDate;
    }

    public final CallState getState() {
        return this.state;
    }

    public final CallSetupState getTransmissionState() {
        return this.transmissionState;
    }

    public final User getUser() {
        return this.user;
    }

    public final SurfaceView getVideoView() {
        return this.videoView;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CallParticipant)) {
            other = null;
        }
        // Any object that is not a CallParticipant, including null, compares unequal. A null user
        // on either side would throw.
        return other != null && this.user.getId() == ((CallParticipant) other).user.getId();
    }

    @Override
    public int hashCode() {
        // Casting the long id to int keeps only its low 32 bits, so ids that differ only above
        // those bits share a hash. equals still tells such ids apart.
        return (int) this.user.getId();
    }

    @Override
    public String toString() {
        return "CallParticipant(user=" + this.user + ", invitedBy=" + this.invitedBy + ", invitedDate=" + this.invitedDate + ", state=" + this.state + ", transmissionState=" + this.transmissionState + ", videoView=" + this.videoView + ")";
    }
}
