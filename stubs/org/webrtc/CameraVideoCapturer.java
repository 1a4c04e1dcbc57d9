/*
 * Captures no frames: startCapture only reports success to the observer set by initialize, and
 * stopCapture reports a stop only after a start, whereas libwebrtc's capturer opens the camera and
 * delivers frames.
 */
package org.webrtc;

import android.content.Context;

/**
 * Stand-in for libwebrtc's org.webrtc.CameraVideoCapturer: one of the device's cameras feeding a
 * VideoSource. The stand-in captures nothing; it tells the source when capture starts and stops.
 */
public class CameraVideoCapturer {
    public interface CameraEventsHandler {
        void onCameraError(String errorDescription);
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    private final Camera2Enumerator enumerator;
    private String deviceName;
    private CapturerObserver observer;
    private boolean capturing;

    CameraVideoCapturer(Camera2Enumerator enumerator, String deviceName) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
    }

    public synchronized void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver capturerObserver) {
        this.observer = capturerObserver;
    }

    public synchronized void startCapture(int width, int height, int framerate) {
        if (observer == null) throw new IllegalStateException("initialize() was not called");
        capturing = true;
        observer.onCapturerStarted(true);
    }

    public synchronized void stopCapture() throws InterruptedException {
        if (capturing && observer != null) observer.onCapturerStopped();
        capturing = false;
    }

    /** Moves to the next camera of the other facing, if the device has one. */
    public synchronized void switchCamera(CameraSwitchHandler handler) {
        boolean front = enumerator.isFrontFacing(deviceName);
        for (String name : enumerator.getDeviceNames()) {
            if (enumerator.isFrontFacing(name) != front) {
                deviceName = name;
                if (handler != null) handler.onCameraSwitchDone(!front);
                return;
            }
        }
        if (handler != null) handler.onCameraSwitchError("No camera of the other facing");
    }

    public synchronized void dispose() {
        capturing = false;
        observer = null;
    }

    public synchronized String getDeviceName() {
        return deviceName;
    }
}
