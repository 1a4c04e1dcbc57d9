package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for libwebrtc's org.webrtc.SurfaceViewRenderer: the SurfaceView a video track is drawn
 * into. The stand-in carries no frames, so the surface shows nothing.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private EglBase.Context eglContext;
    private boolean mirror;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.eglContext = sharedContext;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void release() {
        eglContext = null;
    }
}
