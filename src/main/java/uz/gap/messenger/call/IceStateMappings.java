/*
 * Builds one int table at class load. It turns a WebRTC ICE connection state's ordinal into a case
 * number from 1 to 7 for the seven states listed.
 */
package uz.gap.messenger.call;

import org.webrtc.PeerConnection;

// Ordinal lookup table for switches over PeerConnection.IceConnectionState
public final class IceStateMappings {
    /**
     * Example: FAILED.ordinal() indexes the slot set to 5, and a state not listed here keeps 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[PeerConnection.IceConnectionState.values().length];

    static {
        $EnumSwitchMapping$0[PeerConnection.IceConnectionState.NEW.ordinal()] = 1;
        $EnumSwitchMapping$0[PeerConnection.IceConnectionState.CHECKING.ordinal()] = 2;
        $EnumSwitchMapping$0[PeerConnection.IceConnectionState.CONNECTED.ordinal()] = 3;
        $EnumSwitchMapping$0[PeerConnection.IceConnectionState.COMPLETED.ordinal()] = 4;
        $EnumSwitchMapping$0[PeerConnection.IceConnectionState.FAILED.ordinal()] = 5;
        $EnumSwitchMapping$0[PeerConnection.IceConnectionState.DISCONNECTED.ordinal()] = 6;
        $EnumSwitchMapping$0[PeerConnection.IceConnectionState.CLOSED.ordinal()] = 7;
    }
}
