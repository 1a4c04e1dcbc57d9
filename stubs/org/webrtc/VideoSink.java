package org.webrtc;

/** Stand-in for libwebrtc's org.webrtc.VideoSink: where a video track's frames go (the stand-in carries no frames). */
public interface VideoSink {
}
