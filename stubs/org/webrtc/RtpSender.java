package org.webrtc;

/** Stand-in for libwebrtc's org.webrtc.RtpSender: sends one local track. */
public class RtpSender {
    private final MediaStreamTrack track;

    RtpSender(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
