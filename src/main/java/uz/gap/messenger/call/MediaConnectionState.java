/*
 * Five media connection states; CallEventListener.onConnectionStateChanged reports one per peer
 * connection id.
 */
package uz.gap.messenger.call;

public enum MediaConnectionState {
    INITIALIZING,
    CONNECTING,
    ESTABLISHED,
    FAILED,
    DISCONNECTED;
}
