/*
 * Implements the WebRTC PeerConnection.Observer interface with verbose Timber lines. Each line
 * names the callback and labels its arguments p0 and p1 in parameter order.
 */
package uz.gap.messenger.call;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

/**
 * Every PeerConnection.Observer callback only passes a message to Timber.v and changes no state. A
 * subclass can override just the callbacks it needs, and calling super adds only the message.
 */
public class LoggingPeerConnectionObserver implements PeerConnection.Observer {

    /**
     * Does not keep or forward the candidate, so a subclass that must send candidates to a peer
     * has to override this.
     */
    @Override
    public void onIceCandidate(IceCandidate candidate) {
        timber.log.Timber.v("onIceCandidate p0=" + candidate);
    }

    @Override
    public void onDataChannel(DataChannel channel) {
        timber.log.Timber.v("onDataChannel p0=" + channel);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        timber.log.Timber.v("onIceCandidatesRemoved p0=" + candidates);
    }

    @Override
    public void onAddStream(MediaStream stream) {
        timber.log.Timber.v("onAddStream p0=" + stream);
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {
        timber.log.Timber.v("onSignalingChange p0=" + state);
    }

    /**
     * Only logs the new ICE state and updates no connection state, so subclasses that track
     * connectivity override it.
     */
    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        timber.log.Timber.v("onIceConnectionChange p0=" + state);
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        timber.log.Timber.v("onIceConnectionReceivingChange p0=" + receiving);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        timber.log.Timber.v("onIceGatheringChange p0=" + state);
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        timber.log.Timber.v("onRemoveStream p0=" + stream);
    }

    /**
     * Takes no arguments, so the message is just the callback name.
     */
    @Override
    public void onRenegotiationNeeded() {
        timber.log.Timber.v("onRenegotiationNeeded");
    }

    /**
     * Logs the receiver and the stream array as p0 and p1, and attaches the streams nowhere.
     */
    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
        timber.log.Timber.v("onAddTrack p0=" + receiver + ", p1=" + streams);
    }
}
