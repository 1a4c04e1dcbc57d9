package org.webrtc;

/** Stand-in for libwebrtc's org.webrtc.AudioTrack. */
public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }
}
