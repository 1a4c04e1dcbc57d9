package uz.gap.messenger.call;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Each callback only passes a fixed message to l.a.a.d, and subclasses override the ones they
 * need.
 */
public class LoggingSdpObserver implements SdpObserver {

    @Override
    public void onCreateSuccess(SessionDescription description) {
        l.a.a.d("onCreateSuccess");
    }

    @Override
    public void onSetSuccess() {
        l.a.a.d("onSetSuccess");
    }

    @Override
    public void onCreateFailure(String error) {
        l.a.a.d("onCreateFailure");
    }

    @Override
    public void onSetFailure(String error) {
        l.a.a.d("onSetFailure");
    }
}
