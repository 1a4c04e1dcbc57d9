package org.webrtc;

/** Stand-in for libwebrtc's org.webrtc.RendererCommon: the renderer callbacks type. */
public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
