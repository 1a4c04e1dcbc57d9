package uz.gap.messenger.call;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Each callback only passes a fixed message to Timber.v, and subclasses override the ones they
 * need.
 */
public class LoggingSdpObserver implements SdpObserver {

    @Override
    public void onCreateSuccess(SessionDescription description) {
        timber.log.Timber.v("onCreateSuccess");
    }

    @Override
    public void onSetSuccess() {
        timber.log.Timber.v("onSetSuccess");
    }

    @Override
    public void onCreateFailure(String error) {
        timber.log.Timber.v("onCreateFailure");
    }

    @Override
    public void onSetFailure(String error) {
        timber.log.Timber.v("onSetFailure");
    }
}
