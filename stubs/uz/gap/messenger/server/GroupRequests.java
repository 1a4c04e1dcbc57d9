/*
 * Stand-in part: the messenger server's answers about group chats (create, full chat, add and
 * remove members, leave, title, photo). See MessengerServer.
 */
package uz.gap.messenger.server;

import codec.frame.ChatInfoRecord;
import codec.frame.EntryListRecord;
import codec.frame.ItemFieldRecord;
import codec.frame.Messages;
import codec.frame.NamedCounterRecord;
import codec.frame.TimedEntryRecord;
import codec.frame.TripleRecord;
import uz.gap.messenger.server.MessengerServer.Client;
import uz.gap.messenger.server.Store.Account;
import uz.gap.messenger.server.Store.Group;
import uz.gap.messenger.server.Store.Msg;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import static uz.gap.messenger.server.MessengerServer.fail;

/**
 * Each change puts a service message (the app's chat actions) in every member's mailbox, and in
 * a removed member's, next to the member list change, and raises the group's version.
 */
final class GroupRequests {

    private final Store store;

    GroupRequests(Store store) {
        this.store = store;
    }

    void register(MessengerServer server) {
        server.on(EntryListRecord.class, this::create);
        server.on(ItemFieldRecord.class, this::addMember);
        server.on(TimedEntryRecord.class, this::removeMember);
        server.on(NamedCounterRecord.class, this::rename);
        server.on(TripleRecord.class, this::setPhoto);
        server.on(ChatInfoRecord.class, this::fullChat);
    }

    /** A group I am in; CHAT_ID_INVALID or CHAT_WRITE_FORBIDDEN otherwise. */
    private Group member(Account me, long groupId) {
        Group g = store.groups.get(groupId);
        if (g == null) throw fail("CHAT_ID_INVALID");
        if (!g.members.containsKey(me.id)) throw new MessengerServer.Fail(403, "CHAT_WRITE_FORBIDDEN");
        return g;
    }

    private static long[] joined(Account inviter) {
        return new long[] {inviter.id, Store.now()};
    }

    /**
     * Puts the action in the mailboxes of the members and of also, each with the updates extra
     * gives it, and returns my envelope.
     */
    private Messages.Updates announce(Client client, Account me, Group g, Messages.ContainerBox action,
            Function<Account, List<Messages.AbstractFullBox>> extra, List<Account> also) {
        Set<Account> owners = new LinkedHashSet<>();
        g.members.keySet().forEach(id -> owners.add(store.accounts.get(id)));
        owners.addAll(also);
        Set<Long> users = new LinkedHashSet<>(g.members.keySet());
        also.forEach(a -> users.add(a.id));
        long origin = store.nextOrigin();
        Messages.Updates reply = null;
        for (Account owner : owners) {
            Msg m = owner.put(new Msg(origin, me.id, -g.id, Store.peer(-g.id), "", new Messages.MessageMediaEmpty(), action));
            m.out = owner == me;
            List<Messages.AbstractFullBox> updates = new ArrayList<>(extra.apply(owner));
            updates.add(Store.newMessage(m));
            Messages.Updates envelope = store.deliver(owner, updates, users, List.of(g.id), owner == me ? client : null);
            if (owner == me) reply = envelope;
        }
        return reply;
    }

    private static Messages.UpdateChatParticipants members(Group g) {
        Messages.UpdateChatParticipants update = new Messages.UpdateChatParticipants();
        update.setParticipants(Store.participants(g));
        return update;
    }

    /** EntryListRecord (users, title): a group of me and the users. */
    private Messages.Updates create(Client client, EntryListRecord r) {
        Account me = client.me();
        if (r.getName().trim().isEmpty()) throw fail("CHAT_TITLE_EMPTY");
        List<Account> invited = new ArrayList<>();
        for (Messages.Item item : r.getItems()) {
            Account a = store.inputUser(me, item);
            if (a != me) invited.add(a);
        }
        return create(client, me, r.getName(), invited);
    }

    /** A group of me and the invited (me not among them), made and announced as my app's request does; my envelope. */
    Messages.Updates create(Client client, Account me, String name, List<Account> invited) {
        String title = name.trim();
        if (title.isEmpty()) throw fail("CHAT_TITLE_EMPTY");
        if (invited.isEmpty()) throw fail("USERS_TOO_FEW");
        Group g = store.newGroup(title, me.id);
        g.members.put(me.id, joined(me));
        invited.forEach(a -> g.members.putIfAbsent(a.id, joined(me)));
        Messages.SampleSizeBox created = new Messages.SampleSizeBox();
        created.setName(title);
        created.setSizes(new ArrayList<>(g.members.keySet()));
        return announce(client, me, g, created, owner -> List.of(members(g)), List.of());
    }

    /** ItemFieldRecord (group id, how many recent messages the new member gets, user). */
    private Messages.Updates addMember(Client client, ItemFieldRecord r) {
        Account me = client.me();
        Group g = member(me, r.field(0));
        Account a = store.inputUser(me, r.field(2));
        if (g.members.containsKey(a.id)) throw fail("USER_ALREADY_PARTICIPANT");
        g.version++;
        g.members.put(a.id, joined(me));
        List<Messages.AbstractFullBox> history = shareHistory(me, g, a, r.field(1));
        history.add(members(g));
        Messages.UpdateChatParticipantAdd add = new Messages.UpdateChatParticipantAdd();
        add.setStart(g.id);
        add.setEnd(a.id);
        add.setStamp(me.id);
        add.setSize(g.version);
        Messages.CreationTimeBox added = new Messages.CreationTimeBox();
        added.setCreationTime(a.id);
        return announce(client, me, g, added, owner -> owner == a ? history : List.of(add), List.of());
    }

    /** Copies the group's last count messages from my mailbox into the new member's. */
    private List<Messages.AbstractFullBox> shareHistory(Account me, Group g, Account a, int count) {
        List<Msg> recent = new ArrayList<>();
        for (Msg m : me.box.descendingMap().values()) {
            if (recent.size() < count && m.peer == -g.id && m.action == null) recent.add(0, m);
        }
        List<Messages.AbstractFullBox> updates = new ArrayList<>();
        for (Msg m : recent) {
            Msg copy = a.put(new Msg(m.origin, m.fromId, m.peer, m.to, m.text, m.media, null));
            copy.date = m.date;
            copy.out = m.fromId == a.id;
            updates.add(Store.newMessage(copy));
        }
        return updates;
    }

    /** TimedEntryRecord (group id, user): by the admin, the inviter or the member (leaving). */
    private Messages.Updates removeMember(Client client, TimedEntryRecord r) {
        Account me = client.me();
        Group g = member(me, r.getTimestamp());
        Account a = store.inputUser(me, r.getEntry());
        long[] joined = g.members.get(a.id);
        if (joined == null) throw fail("USER_NOT_PARTICIPANT");
        if (a != me && me.id != g.adminId && joined[0] != me.id) throw fail("CHAT_ADMIN_REQUIRED");
        g.version++;
        g.members.remove(a.id);
        Messages.UpdateChatParticipantDelete delete = new Messages.UpdateChatParticipantDelete();
        delete.setStart(g.id);
        delete.setUserId(a.id);
        delete.setEnd(g.version);
        Messages.DurationBox removed = new Messages.DurationBox();
        removed.setDuration(a.id);
        return announce(client, me, g, removed, owner -> List.of(delete), List.of(a));
    }

    /** NamedCounterRecord (group id, title). */
    private Messages.Updates rename(Client client, NamedCounterRecord r) {
        Account me = client.me();
        Group g = member(me, r.getCount());
        String title = r.getName().trim();
        if (title.isEmpty()) throw fail("CHAT_TITLE_EMPTY");
        if (title.equals(g.title)) throw fail("CHAT_NOT_MODIFIED");
        g.title = title;
        g.version++;
        Messages.NameBox renamed = new Messages.NameBox();
        renamed.setName(title);
        return announce(client, me, g, renamed, owner -> List.of(), List.of());
    }

    /** TripleRecord (group id, crop, photo): an uploaded file (id, access hash), or none to remove it. */
    private Messages.Updates setPhoto(Client client, TripleRecord r) {
        Account me = client.me();
        Group g = member(me, r.getCount());
        if (r.getSecond() instanceof Messages.LongPairMediaBox) {
            Messages.LongPairMediaBox input = (Messages.LongPairMediaBox) r.getSecond();
            g.photo = store.file(input.getFirst(), input.getSecond());
            if (g.photo == null) throw fail("PHOTO_INVALID");
        } else {
            g.photo = null;
        }
        g.version++;
        Messages.SampleDescriptionBox changed = new Messages.SampleDescriptionBox();
        changed.setDescription(store.photo(g.photo));
        return announce(client, me, g, changed, owner -> List.of(), List.of());
    }

    /** ChatInfoRecord (group id): the members, the group and its users. */
    private Messages.ChatInfo fullChat(Client client, ChatInfoRecord r) {
        Account me = client.me();
        Group g = store.groups.get(r.<Long>field(0));
        if (g == null) throw fail("CHAT_ID_INVALID");
        Messages.ChatFull full = new Messages.ChatFull();
        full.setParticipants(Store.participants(g));
        Messages.PlainRoot reply = new Messages.PlainRoot();
        reply.setFullChat(full);
        reply.setChats(store.chats(me, List.of(g.id)));
        reply.setUsers(store.users(me, g.members.keySet()));
        return reply;
    }
}
