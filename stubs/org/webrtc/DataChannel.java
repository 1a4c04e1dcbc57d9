package org.webrtc;

/** Stand-in for libwebrtc's org.webrtc.DataChannel (the app opens none; it appears only in PeerConnection.Observer). */
public class DataChannel {
    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    @Override
    public String toString() {
        return "DataChannel(" + label + ")";
    }
}
