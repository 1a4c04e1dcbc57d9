package org.webrtc;

/** Stand-in for libwebrtc's org.webrtc.EglBase: the shared GL context that renderers and capturers use. */
public class EglBase {
    /** The context handle passed to renderers and capture helpers. */
    public interface Context {
    }

    private final Context context = new Context() {
    };
    private volatile boolean released;

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
