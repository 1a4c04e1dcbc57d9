package uz.gap.messenger.call;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

/**
 * Every PeerConnection.Observer callback only passes a message to l.a.a.d and changes no state. A
 * subclass can override just the callbacks it needs, and calling super adds only the message.
 */
public class LoggingPeerConnectionObserver implements PeerConnection.Observer {

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        l.a.a.d("onIceCandidate p0=" + candidate);
    }

    @Override
    public void onDataChannel(DataChannel channel) {
        l.a.a.d("onDataChannel p0=" + channel);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        l.a.a.d("onIceCandidatesRemoved p0=" + candidates);
    }

    @Override
    public void onAddStream(MediaStream stream) {
        l.a.a.d("onAddStream p0=" + stream);
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {
        l.a.a.d("onSignalingChange p0=" + state);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        l.a.a.d("onIceConnectionChange p0=" + state);
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        l.a.a.d("onIceConnectionReceivingChange p0=" + receiving);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        l.a.a.d("onIceGatheringChange p0=" + state);
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        l.a.a.d("onRemoveStream p0=" + stream);
    }

    /**
     * Takes no argument, so the message carries no value.
     */
    @Override
    public void onRenegotiationNeeded() {
        l.a.a.d("onRenegotiationNeeded");
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
        l.a.a.d("onAddTrack p0=" + receiver + ", p1=" + streams);
    }
}
