package org.webrtc;

/** Stand-in for libwebrtc's org.webrtc.RtpReceiver: receives one remote track. */
public class RtpReceiver {
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }

    @Override
    public String toString() {
        return "RtpReceiver(" + track + ")";
    }
}
