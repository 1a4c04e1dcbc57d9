package uz.gap.messenger.call;

/**
 * Base of the WebRTC handshake payloads exchanged with one peer: the SDP offer
 * (CallGroupKeyHandshake) and the ICE candidates (CallGroupIceCandidatesHandshake).
 */
public class CallGroupHandshake extends CallPayload {
}
