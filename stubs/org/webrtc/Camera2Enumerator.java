/*
 * Fixed cameras "0" front, "1" back; libwebrtc queries the device instead.
 */
package org.webrtc;

import android.content.Context;

/** Stand-in for libwebrtc's org.webrtc.Camera2Enumerator: lists a front camera "0" and a back camera "1". */
public class Camera2Enumerator {
    private static final String[] DEVICES = {"0", "1"};

    public Camera2Enumerator(Context context) {
    }

    public String[] getDeviceNames() {
        return DEVICES.clone();
    }

    public boolean isFrontFacing(String deviceName) {
        return "0".equals(deviceName);
    }

    public boolean isBackFacing(String deviceName) {
        return "1".equals(deviceName);
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraVideoCapturer(this, deviceName);
    }
}
