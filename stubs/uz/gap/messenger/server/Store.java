/*
 * Stand-in part: the messenger server's data (accounts, mailboxes, groups, files, calls) kept in
 * memory, and the schema records the server builds from it. See MessengerServer.
 */
package uz.gap.messenger.server;

import codec.frame.Messages;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * Everything the server knows. Callers hold the Store's lock (MessengerServer does for each
 * request). Peer keys name a dialog from its owner's side: a user id as is, a group id negated.
 * Each account has its own mailbox with its own message ids (a private message is stored once
 * per side, a group message once per member, linked by one origin number), and its own timeline:
 * every update envelope it gets advances its point by one, point = counter * 16 + tag as the
 * app's TimelineManager reads it, and is logged for the difference request.
 */
final class Store {

    /** The data centre number the server gives file locations. */
    static final int DC = 1;
    /** Seconds an online status lasts without a new status request. */
    static final int ONLINE_SECONDS = 120;

    final Random random = new SecureRandom();
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<String, LoginCode> codes = new HashMap<>();
    /** The app's stored password (HELLO encryption_password) to the account signed in with it. */
    final Map<String, Long> sessions = new HashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<Long, StoredFile> files = new HashMap<>();
    final Map<Long, Upload> uploads = new HashMap<>();
    final Map<Long, PhoneCall> calls = new LinkedHashMap<>();
    /** Data messages handed to the cloud push service, by push token, oldest first. */
    final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    /** Seconds a login code stays valid; the SentCode reply gives it. */
    int codeTimeout = 120;
    /** While set, file part reads are refused (a test switch). */
    boolean refuseDownloads;
    /** The placeholder picture that answers every map preview request (MessageRequests.mapPreview), once made. */
    StoredFile mapPreview;
    private long nextUserId = 1001, nextGroupId = 1, nextOrigin = 1;
    final MessengerServer server;

    Store(MessengerServer server) {
        this.server = server;
    }

    static final class LoginCode {
        final String code, hash;
        final long expiresAt;
        /** Codes sent to the phone since firstSent, within one timeout. */
        final int sent;
        final long firstSent;

        LoginCode(String code, String hash, long expiresAt, int sent, long firstSent) {
            this.code = code;
            this.hash = hash;
            this.expiresAt = expiresAt;
            this.sent = sent;
            this.firstSent = firstSent;
        }
    }

    static final class Account {
        final long id, accessHash;
        final String phone;
        String firstName, lastName, username = "";
        StoredFile photo;
        boolean online;
        int lastSeen;
        final Set<Long> contacts = new LinkedHashSet<>();
        /** Phones this account imported, registered or not. */
        final Set<String> importedPhones = new HashSet<>();
        /** Push tokens by token type. */
        final Map<Integer, String> deviceTokens = new TreeMap<>();
        final Set<Long> pinned = new HashSet<>();
        /** Peer keys (a user id, or a group id negated) this account was told someone types in. */
        final Set<Long> typingSeen = new HashSet<>();
        final TreeMap<Integer, Msg> box = new TreeMap<>();
        int nextMessageId = 1, receivedUpTo;
        long point;
        final List<Logged> log = new ArrayList<>();

        Account(long id, long accessHash, String phone, String firstName, String lastName) {
            this.id = id;
            this.accessHash = accessHash;
            this.phone = phone;
            this.firstName = firstName;
            this.lastName = lastName;
        }

        Msg put(Msg m) {
            m.id = nextMessageId++;
            box.put(m.id, m);
            return m;
        }

        /** This account's copy of a message, by origin. */
        Msg copyOf(long origin) {
            return box.values().stream().filter(m -> m.origin == origin).findFirst().orElse(null);
        }
    }

    /** One message as stored in one mailbox. */
    static final class Msg {
        int id, replyTo;
        final long origin, fromId, peer;
        final Messages.Peer to;
        int date = now();
        String text;
        final Messages.MessageMediaBase media;
        final Messages.ContainerBox action;
        long randomId;
        boolean out, unread;

        Msg(long origin, long fromId, long peer, Messages.Peer to, String text, Messages.MessageMediaBase media,
                Messages.ContainerBox action) {
            this.origin = origin;
            this.fromId = fromId;
            this.peer = peer;
            this.to = to;
            this.text = text;
            this.media = media;
            this.action = action;
        }
    }

    static final class Group {
        final long id;
        String title;
        final long adminId;
        final int date;
        int version = 1;
        StoredFile photo;
        /** Member id to {inviter id, date joined}. */
        final Map<Long, long[]> members = new LinkedHashMap<>();

        Group(long id, String title, long adminId) {
            this.id = id;
            this.title = title;
            this.adminId = adminId;
            this.date = now();
        }
    }

    static final class StoredFile {
        final long id, accessHash;
        final String name, md5;
        final byte[] bytes;
        final int date, width, height;
        /** The photo's small size, once made (Store.small). */
        StoredFile small;

        StoredFile(long id, long accessHash, String name, String md5, byte[] bytes) {
            this.id = id;
            this.accessHash = accessHash;
            this.name = name;
            this.md5 = md5;
            this.bytes = bytes;
            this.date = now();
            int[] pixels = imageSize(bytes);
            this.width = pixels[0];
            this.height = pixels[1];
        }
    }

    static final class Upload {
        final long ownerId;
        int total = -1;
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();

        Upload(long ownerId) {
            this.ownerId = ownerId;
        }
    }

    static final class PhoneCall {
        final long id, accessHash, adminId;
        final int date;
        int version = 1;
        /** Member id to {state (a CallState ordinal), joined at}. */
        final Map<Long, long[]> members = new LinkedHashMap<>();

        PhoneCall(long id, long accessHash, long adminId) {
            this.id = id;
            this.accessHash = accessHash;
            this.adminId = adminId;
            this.date = now();
        }
    }

    /** One logged envelope of an account's timeline. */
    static final class Logged {
        final long point;
        final List<Messages.AbstractFullBox> updates;
        final Set<Long> users, groups;

        Logged(long point, List<Messages.AbstractFullBox> updates, Set<Long> users, Set<Long> groups) {
            this.point = point;
            this.updates = updates;
            this.users = users;
            this.groups = groups;
        }
    }

    /** While not 0, the second the server's clock stands at (a test switch); else it runs. */
    static volatile int stoppedAt;

    static int now() {
        return stoppedAt != 0 ? stoppedAt : (int) (System.currentTimeMillis() / 1000);
    }

    Account newAccount(String phone, String firstName, String lastName) {
        Account a = new Account(nextUserId++, random.nextLong() & Long.MAX_VALUE, phone, firstName, lastName);
        accounts.put(a.id, a);
        return a;
    }

    Group newGroup(String title, long adminId) {
        Group g = new Group(nextGroupId++, title, adminId);
        groups.put(g.id, g);
        return g;
    }

    long nextOrigin() {
        return nextOrigin++;
    }

    Account byPhone(String phone) {
        return accounts.values().stream().filter(a -> a.phone.equals(phone)).findFirst().orElse(null);
    }

    /** The dialog key an input peer names; PEER_ID_INVALID when it names nobody. */
    long peerKey(Account me, Messages.Header input) {
        if (input instanceof Messages.InputPeerSelf) return me.id;
        if (input instanceof Messages.InputPeerChat) {
            long id = ((Messages.InputPeerChat) input).getChatId();
            if (groups.containsKey(id)) return -id;
        } else if (input instanceof Messages.InputPeerContact) {
            long id = ((Messages.InputPeerContact) input).getUserId();
            if (accounts.containsKey(id)) return id;
        } else if (input instanceof Messages.InputPeerForeign) {
            Messages.InputPeerForeign foreign = (Messages.InputPeerForeign) input;
            Account a = accounts.get(foreign.getUserId());
            if (a != null && a.accessHash == foreign.getAccessHash()) return a.id;
        }
        throw MessengerServer.fail("PEER_ID_INVALID");
    }

    /** The account an input user names; USER_ID_INVALID when it names nobody. */
    Account inputUser(Account me, Messages.Item input) {
        if (input instanceof Messages.InputUserSelf) return me;
        Account a = null;
        if (input instanceof Messages.BlockPadding) {
            a = accounts.get(((Messages.BlockPadding) input).getId());
        } else if (input instanceof Messages.BlockIndex) {
            Messages.BlockIndex index = (Messages.BlockIndex) input;
            a = accounts.get(index.getId());
            if (a != null && a.accessHash != index.getAccessHash()) a = null;
        }
        if (a == null) throw MessengerServer.fail("USER_ID_INVALID");
        return a;
    }

    /** The uploaded file with the id and access hash, or null. */
    StoredFile file(long id, long accessHash) {
        StoredFile f = files.get(id);
        return f != null && f.accessHash == accessHash ? f : null;
    }

    /** Stores bytes as a joined file under a new id, as a client's upload would. */
    StoredFile storeFile(String name, byte[] bytes) {
        long id;
        do id = random.nextLong() & Long.MAX_VALUE; while (id == 0 || files.containsKey(id) || uploads.containsKey(id));
        StoredFile f = new StoredFile(id, random.nextLong() & Long.MAX_VALUE, name, "", bytes);
        files.put(id, f);
        return f;
    }

    /** Accounts that see a's status, name and photo: who has a as a contact, a dialog or a group with a. */
    List<Account> watchers(Account a) {
        List<Account> list = new ArrayList<>();
        for (Account other : accounts.values()) {
            boolean knows = other.contacts.contains(a.id) || other.box.values().stream().anyMatch(m -> m.peer == a.id)
                    || groups.values().stream().anyMatch(g -> g.members.containsKey(a.id) && g.members.containsKey(other.id));
            if (other != a && knows) list.add(other);
        }
        return list;
    }

    // Delivery

    /**
     * Logs the updates on the account's timeline, sends them as one Updates envelope to its
     * clients but except (the one that gets it as its reply), and returns the envelope.
     */
    Messages.Updates deliver(Account to, List<? extends Messages.AbstractFullBox> updates, Collection<Long> users,
            Collection<Long> groupIds, MessengerServer.Client except) {
        Logged entry = new Logged(++to.point, new ArrayList<>(updates), new LinkedHashSet<>(users), new LinkedHashSet<>(groupIds));
        to.log.add(entry);
        Messages.Updates envelope = new Messages.Updates();
        envelope.setUpdates(entry.updates);
        envelope.setTags(chats(to, entry.groups));
        envelope.setUsers(users(to, entry.users));
        envelope.setConfig(timeline(entry.point));
        server.push(to.id, envelope, except);
        return envelope;
    }

    Messages.Updates deliver(Account to, Messages.AbstractFullBox update, Collection<Long> users, MessengerServer.Client except) {
        return deliver(to, List.of(update), users, List.of(), except);
    }

    /** Tells the account's devices of a new message by push (its data keys as the app reads them). */
    void pushMessage(Account to, Msg m) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("msg_id", String.valueOf(m.id));
        data.put(m.peer < 0 ? "peer_chat_id" : "peer_user_id", String.valueOf(Math.abs(m.peer)));
        data.put("body", m.text);
        push(to, data);
    }

    /** Hands the data message to the cloud push service for each of the account's devices. */
    void push(Account to, Map<String, String> data) {
        for (String token : new LinkedHashSet<>(to.deviceTokens.values())) pushes.computeIfAbsent(token, t -> new ArrayList<>()).add(data);
    }

    /** A passing update (calls): sent to the account's clients now, not logged. */
    void signal(Account to, Messages.AbstractFullBox update) {
        Messages.UserInteraction envelope = new Messages.UserInteraction();
        envelope.setTimestamp(now());
        envelope.setUpdate(update);
        server.push(to.id, envelope, null);
    }

    /** The logged updates after the point since, at most 100 envelopes a page. */
    Messages.Config difference(Account a, long since) {
        List<Logged> page = new ArrayList<>();
        for (Logged entry : a.log) {
            if (entry.point > since && page.size() < 100) page.add(entry);
        }
        long last = page.isEmpty() ? a.point : page.get(page.size() - 1).point;
        List<Messages.BoxContainer> messages = new ArrayList<>();
        List<Messages.AbstractFullBox> others = new ArrayList<>();
        Set<Long> users = new LinkedHashSet<>(), groupIds = new LinkedHashSet<>();
        for (Logged entry : page) {
            for (Messages.AbstractFullBox update : entry.updates) {
                if (update instanceof Messages.UpdateNewMessage) messages.add(((Messages.UpdateNewMessage) update).getMessage());
                else others.add(update);
            }
            users.addAll(entry.users);
            groupIds.addAll(entry.groups);
        }
        Messages.DescriptorBlock state = new Messages.DescriptorBlock();
        state.setIndex(timeline(last));
        if (last < a.point) {
            Messages.ExtendedArchive slice = new Messages.ExtendedArchive();
            slice.setMessages(messages); slice.setDatas(others); slice.setItems(chats(a, groupIds));
            slice.setMetas(users(a, users)); slice.setDescriptorBox(state);
            return slice;
        }
        others.addAll(server.calls.waiting(a)); // calls still ringing for a, which no client of a got as they passed
        Messages.Archive whole = new Messages.Archive();
        whole.setMessages(messages); whole.setDatas(others); whole.setItems(chats(a, groupIds));
        whole.setMetas(users(a, users)); whole.setDescriptorBox(state);
        return whole;
    }

    // Records

    static Messages.ExtendedEntry timeline(long point) {
        Messages.ExtendedEntry entry = new Messages.ExtendedEntry();
        entry.setCounter(point / 16);
        entry.setTag((int) (point % 16));
        return entry;
    }

    static Messages.Peer peer(long key) {
        if (key < 0) {
            Messages.PeerChat chat = new Messages.PeerChat();
            chat.setChatId(-key);
            return chat;
        }
        Messages.PeerUser user = new Messages.PeerUser();
        user.setUserId(key);
        return user;
    }

    Messages.UserStatus status(Account a) {
        if (a.online && a.lastSeen + ONLINE_SECONDS > now()) {
            Messages.UserStatusOnline online = new Messages.UserStatusOnline();
            online.setExpires(a.lastSeen + ONLINE_SECONDS);
            return online;
        }
        Messages.UserStatusOffline offline = new Messages.UserStatusOffline();
        offline.setWasOnline(a.lastSeen);
        return offline;
    }

    static Messages.ProfilePhoto profilePhoto(StoredFile photo) {
        if (photo == null) return new Messages.ProfilePhotoEmpty();
        Messages.Summary summary = new Messages.Summary();
        summary.setPhotoSmall(size(photo));
        summary.setPhotoBig(size(photo));
        return summary;
    }

    /** The user as the viewer sees it: itself, a contact (with phone) or a foreign user. */
    Messages.UserBase user(Account viewer, Account a) {
        if (viewer == a) {
            Messages.UserProfile self = new Messages.UserProfile();
            self.setId(a.id); self.setFirstName(a.firstName); self.setLastName(a.lastName); self.setUsername(a.username);
            self.setPhone(a.phone); self.setPhoto(profilePhoto(a.photo)); self.setStatus(status(a));
            return self;
        }
        if (viewer.contacts.contains(a.id)) {
            Messages.UserContact contact = new Messages.UserContact();
            contact.setId(a.id); contact.setAccessHash(a.accessHash); contact.setFirstName(a.firstName);
            contact.setLastName(a.lastName); contact.setUsername(a.username); contact.setPhone(a.phone);
            contact.setPhoto(profilePhoto(a.photo)); contact.setStatus(status(a));
            return contact;
        }
        Messages.UserForeign foreign = new Messages.UserForeign();
        foreign.setId(a.id); foreign.setAccessHash(a.accessHash); foreign.setFirstName(a.firstName);
        foreign.setLastName(a.lastName); foreign.setUsername(a.username); foreign.setPhoto(profilePhoto(a.photo));
        foreign.setStatus(status(a));
        return foreign;
    }

    List<Messages.Chunk4> users(Account viewer, Collection<Long> ids) {
        List<Messages.Chunk4> list = new ArrayList<>();
        for (long id : new LinkedHashSet<>(ids)) {
            if (accounts.containsKey(id)) list.add(user(viewer, accounts.get(id)));
        }
        return list;
    }

    Messages.Chat chat(Account viewer, Group g) {
        Messages.Chat chat = new Messages.Chat();
        chat.setChatId(g.id);
        chat.setTitle(g.title);
        if (g.photo == null) {
            chat.setPhoto(new Messages.ChatPhotoEmpty());
        } else {
            Messages.ChatPhoto photo = new Messages.ChatPhoto();
            photo.setPhotoSmall(size(g.photo));
            photo.setPhotoBig(size(g.photo));
            chat.setPhoto(photo);
        }
        chat.setDate(g.date);
        chat.setLeft(!g.members.containsKey(viewer.id));
        chat.setVersion(g.version);
        return chat;
    }

    List<Messages.ItemBlock> chats(Account viewer, Collection<Long> ids) {
        List<Messages.ItemBlock> list = new ArrayList<>();
        for (long id : new LinkedHashSet<>(ids)) {
            if (groups.containsKey(id)) list.add(chat(viewer, groups.get(id)));
        }
        return list;
    }

    static Messages.ChatParticipants participants(Group g) {
        Messages.ChatParticipants list = new Messages.ChatParticipants();
        list.setChatId(g.id);
        list.setAdminId(g.adminId);
        List<Messages.ChatParticipant> members = new ArrayList<>();
        g.members.forEach((id, joined) -> {
            Messages.ChatParticipant member = new Messages.ChatParticipant();
            member.setUserId(id);
            member.setInviterId(joined[0]);
            member.setDate((int) joined[1]);
            members.add(member);
        });
        list.setParticipants(members);
        list.setVersion(g.version);
        return list;
    }

    /** A photo file as one size; images report their pixel size, other files 0 x 0. */
    static Messages.PhotoSize size(StoredFile f) {
        Messages.FileLocation location = new Messages.FileLocation();
        location.setVolumeId(f.id);
        location.setLocalId(DC);
        location.setSecret(f.accessHash);
        Messages.PhotoSize size = new Messages.PhotoSize();
        size.setLocation(location);
        size.setSize(f.bytes.length);
        size.setWidth(f.width);
        size.setHeight(f.height);
        return size;
    }

    /** Width and height of a PNG, JPEG, GIF or BMP image; 0 x 0 for other bytes. */
    static int[] imageSize(byte[] bytes) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                return new int[] {reader.getWidth(0), reader.getHeight(0)};
            }
        } catch (IOException | RuntimeException e) {
            // not an image
        }
        return new int[] {0, 0};
    }

    /** A photo's sizes: an image wider or taller than SMALL also has its small size, smallest first. */
    Messages.Photo photo(StoredFile f) {
        Messages.Photo photo = new Messages.Photo();
        photo.setSizes(f == null ? List.of() : small(f) == null ? List.of(size(f)) : List.of(size(small(f)), size(f)));
        return photo;
    }

    /** The longer side of a photo's small size. */
    static final int SMALL = 90;

    /**
     * The image scaled down to SMALL pixels on its longer side as a JPEG, made with ImageIO on first
     * use and kept as a file beside it; null for a smaller image or other bytes.
     */
    StoredFile small(StoredFile f) {
        if (f.small != null || Math.max(f.width, f.height) <= SMALL) return f.small;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(f.bytes));
            if (image == null) return null;
            double scale = (double) SMALL / Math.max(f.width, f.height);
            int width = Math.max(1, (int) Math.round(f.width * scale)), height = Math.max(1, (int) Math.round(f.height * scale));
            BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, width, height, null);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(scaled, "jpg", jpeg);
            f.small = storeFile("small_" + f.name, jpeg.toByteArray());
        } catch (IOException e) {
            return null;
        }
        return f.small;
    }

    static Messages.MessageBase message(Msg m) {
        int flags = (m.unread ? 1 : 0) | (m.out ? 2 : 0);
        if (m.action != null) {
            Messages.MessageService service = new Messages.MessageService();
            service.setId(m.id); service.setFlags(flags); service.setFromId(m.fromId); service.setToId(m.to);
            service.setDate(m.date); service.setAction(m.action);
            return service;
        }
        if (m.replyTo > 0) {
            Messages.MessageReply reply = new Messages.MessageReply();
            reply.setId(m.id); reply.setFlags(flags); reply.setFromId(m.fromId); reply.setToId(m.to);
            reply.setDate(m.date); reply.setMessage(m.text); reply.setMedia(m.media); reply.setReplyToMsgId(m.replyTo);
            return reply;
        }
        Messages.Message message = new Messages.Message();
        message.setId(m.id); message.setFlags(flags); message.setFromId(m.fromId); message.setToId(m.to);
        message.setDate(m.date); message.setMessage(m.text); message.setMedia(m.media);
        return message;
    }

    static Messages.UpdateNewMessage newMessage(Msg m) {
        Messages.UpdateNewMessage update = new Messages.UpdateNewMessage();
        update.setMessage(message(m));
        return update;
    }

    static List<Long> groupsOf(Msg m) {
        return m.peer < 0 ? List.of(-m.peer) : List.of();
    }

    /** The user ids a message names: its sender and, for a private dialog, the peer. */
    static List<Long> usersOf(Msg m) {
        return m.peer > 0 ? List.of(m.fromId, m.peer) : List.of(m.fromId);
    }
}
