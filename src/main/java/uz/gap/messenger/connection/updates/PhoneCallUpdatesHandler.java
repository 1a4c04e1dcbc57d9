/*
 * Turns call-related payloads arriving inside FinalBlock updates into call events for the
 * data-center connection's call manager. handleSingleUpdate branches on the footer's type. A
 * Container becomes a requested event with participants and ICE servers, but only within the
 * receive timeout. PhoneCallDiscarded, Index2 and PhoneCallConfirmed map field by field, a Catalog
 * becomes a join event after its users are saved, and PhoneCallSignaling becomes a handshake
 * event. Users found along the way are saved through UserViewModel before the event is dispatched,
 * and big updates are not processed.
 */
package uz.gap.messenger.connection.updates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import codec.frame.Messages.AbstractFullBox;
import codec.frame.Messages.Catalog;
import codec.frame.Messages.Chunk4;
import codec.frame.Messages.Container;
import codec.frame.Messages.PhoneCallConfirmed;
import codec.frame.Messages.PhoneCallDiscarded;
import codec.frame.Messages.Entry;
import codec.frame.Messages.Envelope;
import codec.frame.Messages.FinalBlock;
import codec.frame.Messages.Footer2;
import codec.frame.Messages.Index2;
import codec.frame.Messages.ListEnvelope;
import codec.frame.Messages.NameEntry;
import codec.frame.Messages.Payload;
import codec.frame.Messages.Slot;
import codec.frame.Messages.StringEntry;
import codec.frame.Messages.PhoneCallSignaling;
import codec.frame.Messages.Timeline;
import codec.frame.Messages.TripleEntry;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.call.CallConnection;
import uz.gap.messenger.call.CallConnectionDescription;
import uz.gap.messenger.call.CallDiscardReason;
import uz.gap.messenger.call.CallDiscardReasonAdapter;
import uz.gap.messenger.call.CallGroupConfirmEvent;
import uz.gap.messenger.call.CallGroupDiscardedEvent;
import uz.gap.messenger.call.CallGroupHandshakeReceiveEvent;
import uz.gap.messenger.call.CallGroupJoinEvent;
import uz.gap.messenger.call.CallGroupReceiveEvent;
import uz.gap.messenger.call.CallGroupRequestedEvent;
import uz.gap.messenger.call.CallGroupSession;
import uz.gap.messenger.call.CallHandshakeAdapter;
import uz.gap.messenger.call.CallParticipantData;
import uz.gap.messenger.call.CallPayload;
import uz.gap.messenger.call.CallSignals;
import uz.gap.messenger.dataLayer.Chat;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.ext.ApiConvertersKt;
import uz.gap.messenger.ui.controllers.UserViewModel;

public final class PhoneCallUpdatesHandler extends UpdateHandler<PhoneCallUpdatesHandler.PhoneCallEvents> {
    /**
     * Returns an empty array: this handler claims no big update types.
     */
    @Override
    public kotlin.reflect.KClass<? extends Envelope>[] supportedBigUpdates() {
        return new kotlin.reflect.KClass[0];
    }

    /**
     * Returns the shared empty timeline from UpdatesCenter without reading the update.
     */
    @Override
    public Timeline handleBigUpdates(Envelope update) {
        return UpdatesCenter.instance.getEmptyTimeline();
    }

    /**
     * Returns false for non-FinalBlock updates and for footer types not matched below; the
     * timeout, missing-slot and unconvertible-handshake branches still return true even though
     * they dispatch nothing.
     */
    public boolean handleSingleUpdate(AbstractFullBox update, Map<Long, User> users, Map<Long, Chat> chats, Set<TargetPeer> modifiedPeers) {
        // Only a FinalBlock carries the footer this method reads; any other update is reported as
        // not handled at once.
        if (!(update instanceof FinalBlock)) {
            return false;
        }
        Payload phoneCall = ((FinalBlock) update).getFooter();
        if (phoneCall instanceof Container) {
            // Both times are compared as doubles; the remote timestamp is first cut to a whole
            // int, and the Container's flags field serves as the call start.
            double currentTimestamp = (double) ((int) GapApplication.companion.getDataCenterConnection().getApproximateRemoteTimestamp());
            double startTime = (double) ((Container) phoneCall).getFlags();
            // Example: a start of 1000 and a timeout of 30 accept timestamps up to 1029; at 1040
            // the else branch logs 10.0 seconds ago.
            double receiveTimeout = CallSignals.receiveTimeout;
            // an incoming group call is only handled until its receive timeout has passed
            if (currentTimestamp < startTime + receiveTimeout) {
                // Keeps only Footer2 trailers; any other element type is skipped rather than
                // failing the cast.
                Iterable callMembers = ((Container) phoneCall).getTrailers();
                Collection acceptedMembers = new ArrayList();
                Iterator it = callMembers.iterator();
                while (true) {
                    Object obj = null;
                    if (!it.hasNext()) {
                        break;
                    }
                    Object element = it.next();
                    if (element instanceof Footer2) {
                        obj = element;
                    }
                    Footer2 member = (Footer2) obj;
                    if (member != null) {
                        acceptedMembers.add(member);
                    }
                }
                Iterable members = (List) acceptedMembers;
                Collection participantList = new ArrayList();
                Iterator memberIterator = members.iterator();
                while (memberIterator.hasNext()) {
                    Object element = memberIterator.next();
                    Footer2 member = (Footer2) element;
                    // A member whose Chunk4 does not convert to a User is dropped; each converted
                    // user is saved on its own before its participant data is built, with the call
                    // state taken from the member's epilogue.
                    Chunk4 chunk4 = member.getItem();
                    User user = ApiConvertersKt.toUser(chunk4);
                    CallParticipantData participant;
                    if (user != null) {
                        UserViewModel.Companion.saveUsersFromUpdates(kotlin.collections.CollectionsKt.listOf(user));
                        long userId = user.getId();
                        participant = new CallParticipantData(userId, member.getStartTime(), member.getFlags(), CallSignals.factory.toCallState(member.getEpilogue(), user.getId(), false));
                    } else {
                        participant = null;
                    }
                    if (participant != null) {
                        participantList.add(participant);
                    }
                }
                List participants = (List) participantList;
                // Without a ListEnvelope slot the update counts as handled but no event is sent,
                // though the member users were already saved above.
                if (!(((Container) phoneCall).getSlot() instanceof ListEnvelope)) {
                    return true;
                }
                Slot slot = ((Container) phoneCall).getSlot();
                if (!(slot instanceof ListEnvelope)) {
                    slot = null;
                }
                ListEnvelope webRtcProtocol = (ListEnvelope) slot;
                if (webRtcProtocol == null) {
                    return false;
                }
                Iterable iceEntries = webRtcProtocol.getEntries();
                Collection iceServers = new ArrayList();
                // A NameEntry becomes a STUN server, a StringEntry a TURN server, and a
                // TripleEntry a TURN server with its three values as credentials; other entry
                // kinds are dropped.
                for (Iterator entryIterator = iceEntries.iterator(); entryIterator.hasNext(); ) {
                    CallConnection.IceServer iceServer;
                    Entry entry = (Entry) entryIterator.next();
                    if (entry instanceof NameEntry) {
                        String str = ((NameEntry) entry).getValue();
                        iceServer = new CallConnection.IceServer.StunServer(str);
                    } else if (entry instanceof StringEntry) {
                        String str2 = ((StringEntry) entry).getValue();
                        iceServer = new CallConnection.IceServer.TurnServer(str2);
                    } else {
                        iceServer = entry instanceof TripleEntry ? new CallConnection.IceServer.TurnServerWithCredentials(((TripleEntry) entry).getFirst(), ((TripleEntry) entry).getSecond(), ((TripleEntry) entry).getThird()) : null;
                    }
                    if (iceServer != null) {
                        iceServers.add(iceServer);
                    }
                }
                // The ICE list and the protocol's count form a single connection description;
                // CallConnection gets an empty list of further descriptions.
                CallConnectionDescription connection = new CallConnectionDescription(1L, webRtcProtocol.getCount(), (List) iceServers);
                List<CallConnectionDescription> emptyList = kotlin.collections.CollectionsKt.emptyList();
                CallConnection connection2 = new CallConnection(connection, emptyList);
                // The flags value passed here is the same one used above as the start time for the
                // timeout check.
                CallGroupRequestedEvent event = new CallGroupRequestedEvent(((Container) phoneCall).getStartTime(), ((Container) phoneCall).getEndTime(), ((Container) phoneCall).getCount(), ((Container) phoneCall).getFlags(), ((Container) phoneCall).getChecksum(), connection2, participants);
                GapApplication.companion.getDataCenterConnection().getCallManager2().handleCallEvent(event);
            } else {
                double startTime2 = (double) ((Container) phoneCall).getFlags();
                double receiveTimeout2 = CallSignals.receiveTimeout;
                double currentTimestamp2 = (double) ((int) GapApplication.companion.getDataCenterConnection().getApproximateRemoteTimestamp());
                // Late calls are only logged; the method still returns true below.
                timber.log.Timber.e("Call receive timeout reached: " + (currentTimestamp2 - (startTime2 + receiveTimeout2)) + " seconds ago");
            }
            return true;
        } else if (phoneCall instanceof PhoneCallDiscarded) {
            // The raw reason is mapped through CallDiscardReasonAdapter; the other payload fields
            // are copied across, followed by two fixed trailing arguments.
            CallDiscardReason reason = CallDiscardReasonAdapter.Companion.toDomain(((PhoneCallDiscarded) phoneCall).getReason());
            CallGroupDiscardedEvent event2 = new CallGroupDiscardedEvent(((PhoneCallDiscarded) phoneCall).getId(), ((PhoneCallDiscarded) phoneCall).getAccessHash(), ((PhoneCallDiscarded) phoneCall).getVersion(), ((PhoneCallDiscarded) phoneCall).getDate(), ((PhoneCallDiscarded) phoneCall).getCallParticipants(), reason, true, null);
            GapApplication.companion.getDataCenterConnection().getCallManager2().handleCallEvent(event2);
            return true;
        } else if (phoneCall instanceof Index2) {
            // The single checksum is wrapped in a one-element list of Long.
            CallGroupReceiveEvent event3 = new CallGroupReceiveEvent(((Index2) phoneCall).getStartTime(), ((Index2) phoneCall).getEndTime(), ((Index2) phoneCall).getCount(), ((Index2) phoneCall).getFlags(), kotlin.collections.CollectionsKt.listOf(Long.valueOf(((Index2) phoneCall).getChecksum())));
            GapApplication.companion.getDataCenterConnection().getCallManager2().handleCallEvent(event3);
            return true;
        } else if (phoneCall instanceof PhoneCallConfirmed) {
            // The confirm event copies id, access hash, version, date and participant ID directly
            // from the payload.
            CallGroupConfirmEvent event4 = new CallGroupConfirmEvent(((PhoneCallConfirmed) phoneCall).getId(), ((PhoneCallConfirmed) phoneCall).getAccessHash(), ((PhoneCallConfirmed) phoneCall).getVersion(), ((PhoneCallConfirmed) phoneCall).getDate(), ((PhoneCallConfirmed) phoneCall).getParticipantId());
            GapApplication.companion.getDataCenterConnection().getCallManager2().handleCallEvent(event4);
            return true;
        } else if (phoneCall instanceof Catalog) {
            // Unlike the Container branch, users here are collected first and saved in one batch;
            // Chunk4 items that yield no User are left out of both the save and the ID list.
            Iterable callParticipants = ((Catalog) phoneCall).getItems();
            Collection participantUsers = new ArrayList();
            Iterator participantIterator = callParticipants.iterator();
            while (participantIterator.hasNext()) {
                Object element = participantIterator.next();
                Chunk4 participant = (Chunk4) element;
                User user = ApiConvertersKt.toUser(participant);
                if (user != null) {
                    participantUsers.add(user);
                }
            }
            List participants2 = (List) participantUsers;
            UserViewModel.Companion.saveUsersFromUpdates(participants2);
            // IDs keep the order of the saved users; the list is sized up front to that count.
            ArrayList<Long> participantIds = new ArrayList<>(participants2.size());
            Iterator<User> userIterator = participants2.iterator();
            while (userIterator.hasNext()) {
                participantIds.add(userIterator.next().getId());
            }
            CallGroupJoinEvent event5 = new CallGroupJoinEvent(((Catalog) phoneCall).getStartTime(), ((Catalog) phoneCall).getEndTime(), ((Catalog) phoneCall).getCount(), ((Catalog) phoneCall).getFlags(), participantIds, ((Catalog) phoneCall).getChecksum());
            GapApplication.companion.getDataCenterConnection().getCallManager2().handleCallEvent(event5);
            return true;
        } else if (!(phoneCall instanceof PhoneCallSignaling)) {
            return false;
        } else {
            CallPayload domain = CallHandshakeAdapter.Companion.toDomain(((PhoneCallSignaling) phoneCall).getData());
            // A handshake payload the adapter cannot convert is swallowed: true is returned and
            // nothing is dispatched.
            if (domain == null) {
                return true;
            }
            // The converted payload replaces the raw data; id, access hash, version, date and
            // sender ID are copied across.
            CallGroupHandshakeReceiveEvent event6 = new CallGroupHandshakeReceiveEvent(((PhoneCallSignaling) phoneCall).getId(), ((PhoneCallSignaling) phoneCall).getAccessHash(), ((PhoneCallSignaling) phoneCall).getVersion(), ((PhoneCallSignaling) phoneCall).getDate(), domain, ((PhoneCallSignaling) phoneCall).getSenderId());
            GapApplication.companion.getDataCenterConnection().getCallManager2().handleCallEvent(event6);
            return true;
        }
    }

    /**
     * Event value identified by callId plus accessHash: equals, hashCode and toString all use
     * exactly these two fields.
     */
    public static final class PhoneCallEvents implements UpdateHandler.UpdateEvent {
        private long accessHash;
        private long callId;

        @Override
        public String toString() {
            return "PhoneCallEvents(callId=" + this.callId + ", accessHash=" + this.accessHash + ")";
        }

        @Override
        public int hashCode() {
            return (Long.hashCode(this.callId) * 31) + Long.hashCode(this.accessHash);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || ((other instanceof PhoneCallEvents) && this.callId == ((PhoneCallEvents) other).callId && this.accessHash == ((PhoneCallEvents) other).accessHash);
        }
    }
}
