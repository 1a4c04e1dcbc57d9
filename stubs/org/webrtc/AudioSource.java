package org.webrtc;

/** Stand-in for libwebrtc's org.webrtc.AudioSource (the microphone). */
public class AudioSource extends MediaSource {
    AudioSource() {
    }
}
