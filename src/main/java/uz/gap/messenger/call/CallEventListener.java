/*
 * Receives events keyed by a long pcId: session description data, media connection state changes,
 * and the current map of video surfaces.
 */
package uz.gap.messenger.call;

import android.view.SurfaceView;

import java.util.Map;

public interface CallEventListener {

    public void onSessionInfo(long pcId, String fingerprint, int index, String sdp);

    public void onConnectionStateChanged(long pcId, MediaConnectionState newState);

    public void onVideoViewsChanged(Map<Long, ? extends SurfaceView> videoViews);
}
