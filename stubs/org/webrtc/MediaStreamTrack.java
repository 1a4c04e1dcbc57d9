/*
 * Here dispose merely disables the track and setEnabled always returns true, unlike libwebrtc.
 */
package org.webrtc;

/** Stand-in for libwebrtc's org.webrtc.MediaStreamTrack: an audio or video track that can be switched on and off. */
public class MediaStreamTrack {
    public static final String AUDIO_TRACK_KIND = "audio";
    public static final String VIDEO_TRACK_KIND = "video";

    private final String id;
    private final String kind;
    private volatile boolean enabled = true;

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String id() {
        return id;
    }

    public String kind() {
        return kind;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void dispose() {
        enabled = false;
    }

    @Override
    public String toString() {
        return kind + "/" + id + (enabled ? "" : " (disabled)");
    }
}
