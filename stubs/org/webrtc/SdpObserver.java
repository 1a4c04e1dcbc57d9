package org.webrtc;

/** Stand-in for libwebrtc's org.webrtc.SdpObserver: the result of creating or applying a session description. */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription description);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
