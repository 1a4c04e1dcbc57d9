/*
 * Stand-in part: the messenger server's (group) phone calls: request, ringing, accept, invite,
 * signalling between members, hang up. See MessengerServer.
 */
package uz.gap.messenger.server;

import codec.frame.ItemRecord;
import codec.frame.ItemVectorRecord;
import codec.frame.ListHolderRecord;
import codec.frame.Messages;
import codec.frame.NamedRecord;
import codec.frame.RawRecord;
import uz.gap.messenger.call.AcceptCallRecord;
import uz.gap.messenger.call.DiscardCallRecord;
import uz.gap.messenger.server.MessengerServer.Client;
import uz.gap.messenger.server.Store.Account;
import uz.gap.messenger.server.Store.PhoneCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static uz.gap.messenger.server.MessengerServer.fail;

/**
 * A member's state is a CallState ordinal, as the app reads it. Call updates are passing ones
 * (UserInteraction envelopes with an UpdatePhoneCall): each step a member takes is its request's
 * reply and goes to the call's other members as it happens. A called user with no client
 * connected gets a push with call_id, and the call's request is in their difference until a
 * device of theirs rings it. The server offers no ICE servers.
 * When a call of two ends, both get a phone call service message in their dialog.
 */
final class CallRequests {

    static final int REQUESTED = 1, RINGING = 2, ENDED = 7, BUSY = 8, ONGOING = 11;

    private final Store store;
    /** The media side of the members the tests play (see MessengerServer's call API). */
    final CallMedia media;

    CallRequests(Store store) {
        this.store = store;
        this.media = new CallMedia(store, this);
    }

    void register(MessengerServer server) {
        server.on(ListHolderRecord.class, this::request);
        server.on(RawRecord.class, this::ringing);
        server.on(AcceptCallRecord.class, this::accept);
        server.on(ItemVectorRecord.class, this::invite);
        server.on(ItemRecord.class, this::signal);
        server.on(DiscardCallRecord.class, this::discard);
        // a call-log page: the reply type carries no fields
        server.on(NamedRecord.class, (c, r) -> new Messages.HistoryPage());
    }

    private static boolean live(PhoneCall call, Account a) {
        long[] member = call.members.get(a.id);
        return member != null && member[0] != ENDED && member[0] != BUSY;
    }

    /** The call the header (call id, access hash) names, with me live in it. */
    private PhoneCall call(Account me, Messages.Stamp header) {
        Messages.FileHeader id = (Messages.FileHeader) header;
        PhoneCall call = store.calls.get(id.getTag());
        if (call == null || call.accessHash != id.getValue() || !live(call, me)) throw fail("CALL_ID_INVALID");
        return call;
    }

    /** Tells the payload to every live member but me. */
    private Messages.Payload tellOthers(PhoneCall call, Account me, Messages.Payload payload) {
        for (long id : call.members.keySet()) {
            Account a = store.accounts.get(id);
            if (a != me && live(call, a)) {
                Messages.UpdatePhoneCall update = new Messages.UpdatePhoneCall();
                update.setPhoneCall(payload);
                store.signal(a, update);
            }
        }
        return payload;
    }

    /** The call as the viewer sees it: members with their states, and the protocol. */
    private Messages.PhoneCallRequested requested(Account viewer, PhoneCall call) {
        Messages.PhoneCallRequested requested = new Messages.PhoneCallRequested();
        requested.setId(call.id); requested.setAccessHash(call.accessHash); requested.setVersion(call.version);
        requested.setDate(call.date); requested.setAdminId(call.adminId);
        List<Messages.CallMember> members = new ArrayList<>();
        call.members.forEach((id, state) -> {
            Messages.CallMember member = new Messages.CallMember();
            member.setMember(store.user(viewer, store.accounts.get(id)));
            member.setJoinedAt(state[1]);
            member.setState((int) state[0]);
            members.add(member);
        });
        requested.setCallMembers(members);
        Messages.WebRtcProtocol protocol = new Messages.WebRtcProtocol();
        protocol.setVersion(1);
        requested.setProtocol(protocol);
        return requested;
    }

    /** Asks each user (not yet in the call) to join it. */
    private void invite(PhoneCall call, List<Messages.Item> users, Account me) {
        List<Account> invited = new ArrayList<>();
        for (Messages.Item item : users) {
            Account a = store.inputUser(me, item);
            if (!call.members.containsKey(a.id)) {
                call.members.put(a.id, new long[] {REQUESTED, 0});
                invited.add(a);
            }
        }
        if (invited.isEmpty()) return;
        call.version++;
        for (Account a : invited) {
            Messages.UpdatePhoneCall update = new Messages.UpdatePhoneCall();
            update.setPhoneCall(requested(a, call));
            store.signal(a, update);
            if (!store.server.connected(a.id)) store.push(a, Map.of("call_id", String.valueOf(call.id)));
        }
    }

    /** The requests of the calls that ring for a and that no device of a has rung yet. */
    List<Messages.UpdatePhoneCall> waiting(Account a) {
        List<Messages.UpdatePhoneCall> updates = new ArrayList<>();
        for (PhoneCall call : store.calls.values()) {
            long[] member = call.members.get(a.id);
            if (member == null || member[0] != REQUESTED) continue;
            Messages.UpdatePhoneCall update = new Messages.UpdatePhoneCall();
            update.setPhoneCall(requested(a, call));
            updates.add(update);
        }
        return updates;
    }

    /** ListHolderRecord (users, protocol): a new call of me (its admin, in it) and the users. */
    private Messages.Payload request(Client client, ListHolderRecord r) {
        return request(client.me(), r);
    }

    Messages.PhoneCallRequested request(Account me, ListHolderRecord r) {
        PhoneCall call = new PhoneCall(store.random.nextLong() & Long.MAX_VALUE, store.random.nextLong(), me.id);
        call.members.put(me.id, new long[] {ONGOING, Store.now()});
        invite(call, r.getItems(), me);
        if (call.members.size() < 2) throw fail("USERS_TOO_FEW");
        store.calls.put(call.id, call);
        return requested(me, call);
    }

    /** Sets my state and tells the others; returns the version. */
    private int step(PhoneCall call, Account me, int state) {
        long[] mine = call.members.get(me.id);
        mine[0] = state;
        if (state == ONGOING) mine[1] = Store.now();
        return ++call.version;
    }

    /** RawRecord (call): the call rings on my device. */
    private Messages.Payload ringing(Client client, RawRecord r) {
        return ringing(client.me(), r);
    }

    Messages.Payload ringing(Account me, RawRecord r) {
        PhoneCall call = call(me, r.getValue());
        Messages.PhoneCallReceived ringing = new Messages.PhoneCallReceived();
        ringing.setId(call.id); ringing.setAccessHash(call.accessHash); ringing.setVersion(step(call, me, RINGING));
        ringing.setDate(call.date); ringing.setParticipantId(me.id);
        return tellOthers(call, me, ringing);
    }

    /** AcceptCallRecord (call): I am in the call. */
    private Messages.Payload accept(Client client, AcceptCallRecord r) {
        return accept(client.me(), r);
    }

    Messages.Payload accept(Account me, AcceptCallRecord r) {
        PhoneCall call = call(me, r.field(0));
        Messages.PhoneCallConfirmed confirmed = new Messages.PhoneCallConfirmed();
        confirmed.setId(call.id); confirmed.setAccessHash(call.accessHash); confirmed.setVersion(step(call, me, ONGOING));
        confirmed.setDate(call.date); confirmed.setParticipantId(me.id);
        tellOthers(call, me, confirmed);
        media.joined(call, me);
        return confirmed;
    }

    /** ItemVectorRecord (call, users): invites the users; the reply lists who is in the call, the invited included. */
    private Messages.Payload invite(Client client, ItemVectorRecord r) {
        Account me = client.me();
        PhoneCall call = call(me, r.field(0));
        invite(call, r.field(1), me);
        Messages.PhoneCallJoined joined = new Messages.PhoneCallJoined();
        joined.setId(call.id); joined.setAccessHash(call.accessHash); joined.setVersion(call.version);
        joined.setDate(call.date); joined.setInitiatorId(me.id);
        List<Messages.Chunk4> in = new ArrayList<>();
        call.members.forEach((id, state) -> {
            if (live(call, store.accounts.get(id))) in.add(store.user(me, store.accounts.get(id)));
        });
        joined.setCallParticipants(in);
        return joined;
    }

    /** ItemRecord (call, member, data): passes the data on; false when the member is not in the call. */
    private Boolean signal(Client client, ItemRecord r) {
        return signal(client.me(), r);
    }

    Boolean signal(Account me, ItemRecord r) {
        PhoneCall call = call(me, r.field(0));
        Account to = store.inputUser(me, r.field(1));
        if (!live(call, to) || to == me) return false;
        Messages.PhoneCallSignaling signaling = new Messages.PhoneCallSignaling();
        signaling.setId(call.id); signaling.setAccessHash(call.accessHash); signaling.setVersion(call.version);
        signaling.setDate(call.date); signaling.setData(r.field(2)); signaling.setSenderId(me.id);
        Messages.UpdatePhoneCall update = new Messages.UpdatePhoneCall();
        update.setPhoneCall(signaling);
        store.signal(to, update);
        media.received(call, to, me, r.field(2));
        return true;
    }

    /**
     * DiscardCallRecord (call, duration, reason): I leave (busy when the reason says so). With
     * fewer than two members left in it, the call ends for all.
     */
    private Messages.Payload discard(Client client, DiscardCallRecord r) {
        return discard(client.me(), r);
    }

    Messages.Payload discard(Account me, DiscardCallRecord r) {
        PhoneCall call = call(me, r.field(0));
        Messages.Frame3 reason = r.field(2);
        step(call, me, reason instanceof Messages.RawFrame ? BUSY : ENDED);
        List<Long> gone = new ArrayList<>(List.of(me.id));
        List<Account> left = new ArrayList<>();
        call.members.keySet().forEach(id -> {
            if (live(call, store.accounts.get(id))) left.add(store.accounts.get(id));
        });
        if (left.size() < 2) {
            left.forEach(a -> {
                call.members.get(a.id)[0] = ENDED;
                gone.add(a.id);
            });
            if (call.members.size() == 2) logCall(call, reason, r.field(1));
            media.ended(call);
        }
        Messages.PhoneCallDiscarded discarded = new Messages.PhoneCallDiscarded();
        discarded.setId(call.id); discarded.setAccessHash(call.accessHash); discarded.setVersion(call.version);
        discarded.setDate(call.date); discarded.setCallParticipants(gone); discarded.setReason(reason);
        left.forEach(a -> {
            Messages.UpdatePhoneCall update = new Messages.UpdatePhoneCall();
            update.setPhoneCall(discarded);
            store.signal(a, update);
            media.told(call, a, reason);
        });
        return discarded;
    }

    /** The phone call service message in both dialogs of a call of two. */
    private void logCall(PhoneCall call, Messages.Frame3 reason, int duration) {
        Account admin = store.accounts.get(call.adminId);
        long otherId = call.members.keySet().stream().filter(id -> id != call.adminId).findFirst().orElse(call.adminId);
        long origin = store.nextOrigin();
        for (Account owner : List.of(admin, store.accounts.get(otherId))) {
            Messages.SampleTableBox action = new Messages.SampleTableBox();
            action.setSampleEntry(reason);
            action.setEntryCount(duration);
            action.setEnabled(owner == admin);
            Store.Msg m = owner.put(new Store.Msg(origin, admin.id, owner == admin ? otherId : admin.id, Store.peer(otherId), "",
                    new Messages.MessageMediaEmpty(), action));
            m.out = owner == admin;
            store.deliver(owner, List.of(Store.newMessage(m)), Store.usersOf(m), List.of(), null);
        }
    }
}
