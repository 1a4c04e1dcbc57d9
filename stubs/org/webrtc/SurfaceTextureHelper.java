/*
 * Unlike libwebrtc, create here starts no thread and makes no texture.
 */
package org.webrtc;

/** Stand-in for libwebrtc's org.webrtc.SurfaceTextureHelper: the thread and texture a camera captures into. */
public class SurfaceTextureHelper {
    private final String threadName;
    private volatile boolean disposed;

    private SurfaceTextureHelper(String threadName) {
        this.threadName = threadName;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public void dispose() {
        disposed = true;
    }

    @Override
    public String toString() {
        return threadName + (disposed ? " (disposed)" : "");
    }
}
