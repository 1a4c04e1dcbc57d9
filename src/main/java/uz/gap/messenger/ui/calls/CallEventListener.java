/*
 * Callbacks for call lifecycle events, ringing, answer or decline, mute and speaker toggles, and
 * user selection.
 */
package uz.gap.messenger.ui.calls;

public interface CallEventListener {
    void onCallConnected();

    void onCallEnded();

    void onCallFailed();

    void onCallRinging();

    void onMuteToggled();

    void onSpeakerToggled();

    void onUserSelected(long userId);

    void onCallAccepted();

    void onCallDeclined();
}
