package org.webrtc;

/** Stand-in for libwebrtc's org.webrtc.CapturerObserver: a video source learning that its capturer started or stopped. */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();
}
