package org.webrtc;

/** Stand-in for libwebrtc's org.webrtc.VideoSource: fed by a capturer through its CapturerObserver. */
public class VideoSource extends MediaSource {
    private volatile boolean capturing;
    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            capturing = success;
        }

        @Override
        public void onCapturerStopped() {
            capturing = false;
        }
    };

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    /** True while a capturer delivers to this source. */
    public boolean isCapturing() {
        return capturing;
    }
}
