/*
 * Stand-in part: the media side of the call members that the tests play. See CallRequests.
 */
package uz.gap.messenger.server;

import android.content.ContextWrapper;

import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

import codec.frame.ItemRecord;
import codec.frame.Messages;
import uz.gap.messenger.call.LoggingPeerConnectionObserver;
import uz.gap.messenger.call.LoggingSdpObserver;
import uz.gap.messenger.server.Store.Account;
import uz.gap.messenger.server.Store.PhoneCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A played member has no app running, so the server runs its media side as its app would: one
 * (stand-in) peer connection per call and peer, sending one audio track. As in the app, each
 * member offers to the members listed after it once both are in the call; an offer gets an
 * answer, and answers and ICE candidates are applied. What a played member sends goes through
 * CallRequests.signal, as its own client's signalling request would.
 */
final class CallMedia {
    private final Store store;
    private final CallRequests calls;
    private final Set<Long> played = ConcurrentHashMap.newKeySet();
    private final Map<String, PeerConnection> peers = new ConcurrentHashMap<>();
    /** Candidates that came before the remote description, by peer connection key. */
    private final Map<String, List<IceCandidate>> early = new ConcurrentHashMap<>();
    private PeerConnectionFactory factory;

    CallMedia(Store store, CallRequests calls) {
        this.store = store;
        this.calls = calls;
    }

    /** From now on the server runs the user's media side. */
    void play(long userId) {
        played.add(userId);
    }

    /** Whether the played user's media connection with the peer in the call is up. */
    boolean connected(long callId, long userId, long peerId) {
        PeerConnection connection = peers.get(callId + ":" + userId + ":" + peerId);
        return connection != null && connection.iceConnectionState() == PeerConnection.IceConnectionState.CONNECTED;
    }

    /** [me] is in the call now: it and each member in the call offer to the one listed after them. */
    void joined(PhoneCall call, Account me) {
        List<Long> order = new ArrayList<>(call.members.keySet());
        int mine = order.indexOf(me.id);
        for (int i = 0; i < order.size(); i++) {
            Account other = store.accounts.get(order.get(i));
            if (other == me || call.members.get(other.id)[0] != CallRequests.ONGOING) continue;
            Account from = i < mine ? other : me;
            Account to = i < mine ? me : other;
            if (played.contains(from.id)) {
                PeerConnection connection = peer(call, from, to);
                connection.createOffer(new Describer(call, from, to, connection), new MediaConstraints());
            }
        }
    }

    /** The signalling [from] sent to [me]: a played member answers an offer and applies the rest. */
    void received(PhoneCall call, Account me, Account from, Messages.Chunk3 data) {
        if (!played.contains(me.id)) return;
        String key = call.id + ":" + me.id + ":" + from.id;
        PeerConnection connection = peer(call, me, from);
        if (data instanceof Messages.LabelChunk || data instanceof Messages.TextChunk) {
            boolean offer = data instanceof Messages.LabelChunk;
            String sdp = offer ? ((Messages.LabelChunk) data).getText() : ((Messages.TextChunk) data).getText();
            connection.setRemoteDescription(new LoggingSdpObserver(),
                    new SessionDescription(offer ? SessionDescription.Type.OFFER : SessionDescription.Type.ANSWER, sdp));
            if (offer) connection.createAnswer(new Describer(call, me, from, connection), new MediaConstraints());
            List<IceCandidate> waiting = early.remove(key);
            if (waiting != null) waiting.forEach(connection::addIceCandidate);
        } else if (data instanceof Messages.ListChunk) {
            for (Messages.IceCandidateBase item : ((Messages.ListChunk) data).getItems()) {
                Messages.TagWithValue c = (Messages.TagWithValue) item;
                IceCandidate candidate = new IceCandidate(c.getName(), c.getCount(), c.getLabel());
                if (!connection.addIceCandidate(candidate)) early.computeIfAbsent(key, k -> new ArrayList<>()).add(candidate);
            }
        }
    }

    /** Who was told, by call and member ("callId:userId"), that the call ended, and why. */
    final Map<String, Messages.Frame3> endReasons = new ConcurrentHashMap<>();

    /** The member [to] was told the call ended for the reason. */
    void told(PhoneCall call, Account to, Messages.Frame3 reason) {
        endReasons.put(call.id + ":" + to.id, reason);
    }

    /** The call is over: its peer connections close. */
    void ended(PhoneCall call) {
        peers.entrySet().removeIf(peer -> {
            if (!peer.getKey().startsWith(call.id + ":")) return false;
            peer.getValue().dispose();
            return true;
        });
    }

    private synchronized PeerConnection peer(PhoneCall call, Account me, Account to) {
        if (factory == null) {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(new ContextWrapper(null))
                    .createInitializationOptions());
            factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        }
        return peers.computeIfAbsent(call.id + ":" + me.id + ":" + to.id, key -> {
            PeerConnection connection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()),
                    new LoggingPeerConnectionObserver() {
                        @Override
                        public void onIceCandidate(IceCandidate candidate) {
                            Messages.TagWithValue c = new Messages.TagWithValue();
                            c.setName(candidate.sdpMid);
                            c.setLabel(candidate.sdp);
                            c.setCount(candidate.sdpMLineIndex);
                            Messages.ListChunk chunk = new Messages.ListChunk();
                            chunk.setItems(new ArrayList<>(List.of(c)));
                            send(call, me, to, chunk);
                        }
                    });
            connection.addTrack(factory.createAudioTrack("audio-" + me.id, factory.createAudioSource(new MediaConstraints())),
                    List.of("stream-" + me.id));
            return connection;
        });
    }

    /** Signals the data from the played member to the peer, as its client's request would. */
    private void send(PhoneCall call, Account from, Account to, Messages.Chunk3 data) {
        Messages.FileHeader header = new Messages.FileHeader();
        header.addTag(call.id);
        header.addValue(call.accessHash);
        Messages.BlockIndex user = new Messages.BlockIndex();
        user.setId(to.id);
        user.setAccessHash(to.accessHash);
        ItemRecord record = new ItemRecord();
        record.setHeaderPart(header);
        record.setItemPart(user);
        record.setMetaPart(data);
        synchronized (store) {
            try {
                calls.signal(from, record);
            } catch (MessengerServer.Fail ended) {
                // the call is over; what was still on its way is dropped
            }
        }
    }

    /** Sets a description it has made as the local one and signals it: an offer or an answer. */
    private final class Describer extends LoggingSdpObserver {
        private final PhoneCall call;
        private final Account from, to;
        private final PeerConnection connection;

        Describer(PhoneCall call, Account from, Account to, PeerConnection connection) {
            this.call = call;
            this.from = from;
            this.to = to;
            this.connection = connection;
        }

        @Override
        public void onCreateSuccess(SessionDescription description) {
            connection.setLocalDescription(new LoggingSdpObserver(), description);
            Messages.Chunk3 chunk;
            if (description.type == SessionDescription.Type.OFFER) {
                Messages.LabelChunk offer = new Messages.LabelChunk();
                offer.setText(description.description);
                chunk = offer;
            } else {
                Messages.TextChunk answer = new Messages.TextChunk();
                answer.setText(description.description);
                chunk = answer;
            }
            send(call, from, to, chunk);
        }
    }
}
