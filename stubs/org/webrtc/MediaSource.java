package org.webrtc;

/** Stand-in for libwebrtc's org.webrtc.MediaSource: a source of media that lives until disposed. */
public class MediaSource {
    public enum State { INITIALIZING, LIVE, ENDED, MUTED }

    private volatile State state = State.LIVE;

    public State state() {
        return state;
    }

    public void dispose() {
        state = State.ENDED;
    }
}
