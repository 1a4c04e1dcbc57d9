/*
 * Runs only the signalling, inside the process: ICE servers in the configuration are never
 * contacted, and the ICE credentials and fingerprint come from a shared counter rather than from
 * random values and a certificate as in libwebrtc.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for libwebrtc's org.webrtc.PeerConnection. No media flows, but the signalling does:
 * createOffer/createAnswer write SDP text with one media section per track, setting the local
 * description gathers one host candidate per section, setting the remote description reports the
 * remote tracks, and once both descriptions and a remote candidate are in, ICE goes CHECKING and
 * then CONNECTED. Callbacks come on the factory's signaling thread, in order.
 */
public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(url);
        }

        public static class Builder {
            private final String url;
            private String username = "";
            private String password = "";

            Builder(String url) {
                this.url = url;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(Collections.singletonList(url), username, password);
            }
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final AtomicLong SESSION_IDS = new AtomicLong(4611731400430051336L);
    private static final AtomicInteger PORTS = new AtomicInteger(50000);

    private final PeerConnectionFactory factory;
    private final RTCConfiguration configuration;
    private final Observer observer;
    private final List<MediaStreamTrack> localTracks = new ArrayList<>();
    private final List<String> streamIds = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final String ufrag = Long.toHexString(SESSION_IDS.get() & 0xffffL);
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private SignalingState signalingState = SignalingState.STABLE;
    private volatile boolean disposed;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration configuration, Observer observer) {
        this.factory = factory;
        this.configuration = configuration;
        this.observer = observer;
    }

    public synchronized RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        localTracks.add(track);
        this.streamIds.add(streamIds.isEmpty() ? "stream" : streamIds.get(0));
        post(observer::onRenegotiationNeeded);
        return new RtpSender(track);
    }

    /**
     * The constraints are ignored here and in createAnswer, unlike libwebrtc, which reads options
     * such as offering to receive audio or video.
     */
    public synchronized void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        List<String[]> sections = new ArrayList<>();
        for (int i = 0; i < localTracks.size(); i++) {
            sections.add(new String[]{localTracks.get(i).kind(), String.valueOf(i)});
        }
        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, write(sections, "actpass"));
        post(() -> sdpObserver.onCreateSuccess(offer));
    }

    public synchronized void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SessionDescription remote = remoteDescription;
        if (remote == null || remote.type != SessionDescription.Type.OFFER) {
            post(() -> sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription with an offer"));
            return;
        }
        List<String[]> sections = new ArrayList<>();
        for (Map<String, String> section : parse(remote.description)) {
            sections.add(new String[]{section.get("kind"), section.get("mid")});
        }
        SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, write(sections, "active"));
        post(() -> sdpObserver.onCreateSuccess(answer));
    }

    /**
     * No signaling state check is made, so any description applies in any state where libwebrtc
     * would fail the call, and a PRANSWER leads to STABLE rather than HAVE_LOCAL_PRANSWER.
     */
    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        localDescription = description;
        changeSignaling(description.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
        post(sdpObserver::onSetSuccess);
        List<Map<String, String>> sections = parse(description.description);
        post(() -> observer.onIceGatheringChange(IceGatheringState.GATHERING));
        // Candidates are gathered anew on every call, one loopback host candidate per media
        // section.
        for (int i = 0; i < sections.size(); i++) {
            IceCandidate candidate = new IceCandidate(sections.get(i).get("mid"), i,
                    "candidate:" + (842163049 + i) + " 1 udp 2122260223 127.0.0.1 " + PORTS.getAndIncrement() + " typ host generation 0 ufrag " + ufrag);
            post(() -> observer.onIceCandidate(candidate));
        }
        post(() -> observer.onIceGatheringChange(IceGatheringState.COMPLETE));
        connectIfReady();
    }

    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        // Only the leading version line is checked, where libwebrtc parses the whole text; a
        // remote PRANSWER also gives STABLE here.
        if (description.description == null || !description.description.startsWith("v=0")) {
            post(() -> sdpObserver.onSetFailure("Failed to parse SessionDescription"));
            return;
        }
        remoteDescription = description;
        changeSignaling(description.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        Map<String, MediaStream> streams = new LinkedHashMap<>();
        // Each sending section is reported again on every call, even tracks reported before, where
        // libwebrtc reports only new ones.
        for (Map<String, String> section : parse(description.description)) {
            String msid = section.get("msid");
            if (msid == null) continue;
            String[] ids = msid.split(" ");
            MediaStream stream = streams.get(ids[0]);
            if (stream == null) streams.put(ids[0], stream = new MediaStream(ids[0]));
            MediaStreamTrack track;
            if (MediaStreamTrack.VIDEO_TRACK_KIND.equals(section.get("kind"))) {
                VideoTrack video = new VideoTrack(ids[1]);
                stream.videoTracks.add(video);
                track = video;
            } else {
                AudioTrack audio = new AudioTrack(ids[1]);
                stream.audioTracks.add(audio);
                track = audio;
            }
            RtpReceiver receiver = new RtpReceiver(track);
            MediaStream[] owners = {stream};
            post(() -> observer.onAddTrack(receiver, owners));
        }
        for (MediaStream stream : streams.values()) {
            post(() -> observer.onAddStream(stream));
        }
        post(sdpObserver::onSetSuccess);
        connectIfReady();
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /** False while no remote description is set, as in the real library. */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || disposed) return false;
        // The candidate is stored without being parsed, where libwebrtc returns false for one it
        // cannot parse.
        remoteCandidates.add(candidate);
        connectIfReady();
        return true;
    }

    public synchronized IceConnectionState iceConnectionState() {
        return iceState;
    }

    public synchronized SignalingState signalingState() {
        return signalingState;
    }

    /** Closes the connection; no callback comes after this. */
    public synchronized void dispose() {
        disposed = true;
        iceState = IceConnectionState.CLOSED;
        signalingState = SignalingState.CLOSED;
        localTracks.clear();
    }

    private void connectIfReady() {
        if (iceState != IceConnectionState.NEW || localDescription == null || remoteDescription == null || remoteCandidates.isEmpty()) {
            return;
        }
        // The state becomes CONNECTED at once, so iceConnectionState() can show it before the
        // CHECKING callback runs; no connectivity check is made, and FAILED or DISCONNECTED never
        // comes.
        iceState = IceConnectionState.CONNECTED;
        post(() -> observer.onIceConnectionChange(IceConnectionState.CHECKING));
        post(() -> observer.onIceConnectionReceivingChange(true));
        post(() -> observer.onIceConnectionChange(IceConnectionState.CONNECTED));
    }

    private void changeSignaling(SignalingState state) {
        if (signalingState == state) return;
        signalingState = state;
        post(() -> observer.onSignalingChange(state));
    }

    private void post(Runnable callback) {
        factory.post(() -> {
            if (!disposed) callback.run();
        });
    }

    /** SDP text with one section per {kind, mid}; a section sends the first unused local track of its kind. */
    private String write(List<String[]> sections, String setup) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(SESSION_IDS.incrementAndGet())
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE");
        for (String[] section : sections) sdp.append(' ').append(section[1]);
        sdp.append("\r\n");
        List<MediaStreamTrack> unused = new ArrayList<>(localTracks);
        for (String[] section : sections) {
            boolean video = MediaStreamTrack.VIDEO_TRACK_KIND.equals(section[0]);
            sdp.append("m=").append(section[0]).append(video ? " 9 UDP/TLS/RTP/SAVPF 96\r\n" : " 9 UDP/TLS/RTP/SAVPF 111\r\n")
                    .append("c=IN IP4 0.0.0.0\r\na=ice-ufrag:").append(ufrag)
                    .append("\r\na=ice-pwd:").append(Long.toHexString(SESSION_IDS.get()))
                    .append("\r\na=fingerprint:sha-256 ").append(String.format("%064X", SESSION_IDS.get()).replaceAll("(..)(?!$)", "$1:"))
                    .append("\r\na=setup:").append(setup)
                    .append("\r\na=mid:").append(section[1]).append("\r\n");
            MediaStreamTrack sent = null;
            for (MediaStreamTrack track : unused) {
                if (track.kind().equals(section[0])) {
                    sent = track;
                    break;
                }
            }
            if (sent != null) {
                unused.remove(sent);
                sdp.append("a=sendrecv\r\na=msid:").append(streamIds.get(localTracks.indexOf(sent))).append(' ').append(sent.id()).append("\r\n");
            } else {
                sdp.append("a=recvonly\r\n");
            }
            sdp.append(video ? "a=rtpmap:96 VP8/90000\r\n" : "a=rtpmap:111 opus/48000/2\r\n");
        }
        return sdp.toString();
    }

    /** The media sections of SDP text: kind, mid and (when the section sends) msid. */
    private static List<Map<String, String>> parse(String sdp) {
        List<Map<String, String>> sections = new ArrayList<>();
        Map<String, String> section = null;
        for (String line : sdp.split("\r\n")) {
            if (line.startsWith("m=")) {
                section = new LinkedHashMap<>();
                section.put("kind", line.substring(2, line.indexOf(' ')));
                section.put("mid", String.valueOf(sections.size()));
                sections.add(section);
            } else if (section != null && line.startsWith("a=mid:")) {
                section.put("mid", line.substring(6));
            } else if (section != null && line.startsWith("a=msid:")) {
                section.put("msid", line.substring(7));
            }
        }
        return sections;
    }

    @Override
    public String toString() {
        return "PeerConnection(" + configuration.iceServers + ", " + signalingState + ", " + iceState + ")";
    }
}
