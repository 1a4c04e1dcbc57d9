/*
 * Receives group call session state changes together with an int direction value.
 */
package uz.gap.messenger.ui.calls;

import uz.gap.messenger.call.CallGroupSessionState;

public interface CallSessionCallback {
    void onCallStateChanged(CallGroupSessionState state, int direction);
}
