/*
 * Stand-in part: the messenger server's answers about messages and dialogs (send, edit, delete,
 * read, history, search, received marks, pins, dialog pages, timeline state and difference).
 * See MessengerServer.
 */
package uz.gap.messenger.server;

import codec.frame.BoolRecord;
import codec.frame.ComplexRecord;
import codec.frame.CompositeRecord;
import codec.frame.CounterRecord;
import codec.frame.FlagRecord;
import codec.frame.HeaderIntsRecord;
import codec.frame.HeaderRecord;
import codec.frame.IntList;
import codec.frame.IntPairRecord;
import codec.frame.MeasureRecord;
import codec.frame.Messages;
import codec.frame.MixedRecord;
import codec.frame.DeleteRecord;
import codec.frame.StampRecord;
import codec.frame.ThreePartRecord;
import codec.frame.TimedRecord;
import codec.frame.TypingRequestRecord;
import uz.gap.messenger.server.MessengerServer.Client;
import uz.gap.messenger.server.Store.Account;
import uz.gap.messenger.server.Store.Msg;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static uz.gap.messenger.server.MessengerServer.fail;

final class MessageRequests {

    private final Store store;

    MessageRequests(Store store) {
        this.store = store;
    }

    void register(MessengerServer server) {
        server.on(CompositeRecord.class, (c, r) -> send(c, c.me(), store.peerKey(c.me(), r.field(1)), r.field(0), 0, r.field(2), empty()));
        server.on(MixedRecord.class, (c, r) -> send(c, c.me(), store.peerKey(c.me(), r.field(2)), r.field(0), r.field(1), r.field(3), empty()));
        server.on(StampRecord.class, (c, r) -> sendMedia(c, r.field(1), r.field(0), 0, r.field(2)));
        server.on(TimedRecord.class, (c, r) -> sendMedia(c, r.field(2), r.field(0), r.field(1), r.field(3)));
        server.on(ComplexRecord.class, this::edit);
        server.on(DeleteRecord.class, this::delete);
        server.on(HeaderRecord.class, (c, r) -> read(c.me(), store.peerKey(c.me(), r.field(0)), r.field(1)));
        server.on(HeaderIntsRecord.class, this::history);
        server.on(MeasureRecord.class, this::search);
        server.on(IntList.class, this::received);
        server.on(BoolRecord.class, this::pin);
        server.on(IntPairRecord.class, this::dialogs);
        server.on(CounterRecord.class, (c, r) -> store.difference(c.me(), r.getTotal() * 16 + r.getCount()));
        server.on(FlagRecord.class, this::state);
        server.on(ThreePartRecord.class, (c, r) -> mapPreview());
        server.on(TypingRequestRecord.class, (c, r) -> typing(c.me(), store.peerKey(c.me(), r.field(0)), r.field(1)));
    }

    /** The map preview's size and colour (a light grey-green, as a plain map background). */
    static final int MAP_WIDTH = 600, MAP_HEIGHT = 300, MAP_COLOR = 0xe4ecd8;

    /**
     * ThreePartRecord (place, filter, settings), a place's map preview: no map is rendered here, so
     * every place gets one plain placeholder picture in MAP_COLOR, stored as a PNG file on first use,
     * as the photo size the app downloads.
     */
    private Messages.PhotoSize mapPreview() {
        if (store.mapPreview == null) {
            BufferedImage image = new BufferedImage(MAP_WIDTH, MAP_HEIGHT, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(MAP_COLOR));
            g.fillRect(0, 0, MAP_WIDTH, MAP_HEIGHT);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            store.mapPreview = store.storeFile("map.png", png.toByteArray());
        }
        return Store.size(store.mapPreview);
    }

    private static Messages.MessageMediaBase empty() {
        return new Messages.MessageMediaEmpty();
    }

    /**
     * Stores the message in the sender's mailbox and each recipient's (the peer, or every member
     * of a group) and tells each one; the sender's client gets its envelope, which first maps the
     * random id to the new id, as the reply. A random id seen before answers with that message.
     */
    Messages.Updates send(Client client, Account me, long peerKey, long randomId, int replyTo, String text,
            Messages.MessageMediaBase media) {
        for (Msg sent : me.box.values()) {
            if (randomId != 0 && sent.randomId == randomId) {
                return store.deliver(me, List.of(idUpdate(randomId, sent.id), Store.newMessage(sent)), Store.usersOf(sent), Store.groupsOf(sent), client);
            }
        }
        if (text.isEmpty() && media instanceof Messages.MessageMediaEmpty) throw fail("MESSAGE_EMPTY");
        List<Account> owners = new ArrayList<>(List.of(me));
        if (peerKey < 0) {
            Store.Group g = store.groups.get(-peerKey);
            if (!g.members.containsKey(me.id)) throw new MessengerServer.Fail(403, "CHAT_WRITE_FORBIDDEN");
            g.members.keySet().forEach(id -> owners.add(store.accounts.get(id)));
        } else {
            owners.add(store.accounts.get(peerKey));
        }
        long origin = store.nextOrigin();
        Messages.Updates reply = null;
        for (Account owner : new LinkedHashSet<>(owners)) {
            Msg m = owner.put(new Msg(origin, me.id, owner == me || peerKey < 0 ? peerKey : me.id, Store.peer(peerKey), text, media, null));
            m.out = owner == me;
            m.unread = peerKey != me.id;
            m.replyTo = replyTo > 0 ? copyId(me, replyTo, owner) : 0;
            if (owner == me) {
                m.randomId = randomId;
                reply = store.deliver(me, List.of(idUpdate(randomId, m.id), Store.newMessage(m)), Store.usersOf(m), Store.groupsOf(m), client);
            } else {
                store.deliver(owner, List.of(Store.newMessage(m)), Store.usersOf(m), Store.groupsOf(m), null);
                store.pushMessage(owner, m);
            }
        }
        return reply;
    }

    private static Messages.TagCounterBox idUpdate(long randomId, int id) {
        Messages.TagCounterBox update = new Messages.TagCounterBox();
        update.setCounter(randomId);
        update.setKindValue(id);
        return update;
    }

    /** The id of the owner's copy of my message id, or 0. */
    private static int copyId(Account me, int id, Account owner) {
        Msg mine = me.box.get(id);
        Msg copy = mine == null ? null : owner.copyOf(mine.origin);
        return copy == null ? 0 : copy.id;
    }

    /** StampRecord and TimedRecord: a text, or an uploaded photo, video or audio file, or a place, or a contact. */
    private Messages.Updates sendMedia(Client client, Messages.Header peer, long randomId, int replyTo, Messages.Media input) {
        Account me = client.me();
        long peerKey = store.peerKey(me, peer);
        if (input instanceof Messages.TextMedia) {
            return send(client, me, peerKey, randomId, replyTo, ((Messages.TextMedia) input).getText(), empty());
        }
        if (input instanceof Messages.DoubleHolderBox) {
            Messages.DoublePairBox point = ((Messages.DoubleHolderBox) input).getDoubleBox();
            Messages.GeoPoint geo = new Messages.GeoPoint();
            geo.setLatitude(point.getFirst());
            geo.setLongitude(point.getSecond());
            Messages.MessageMediaGeo media = new Messages.MessageMediaGeo();
            media.setGeo(geo);
            return send(client, me, peerKey, randomId, replyTo, "", media);
        }
        if (input instanceof Messages.ContactMedia) {
            return send(client, me, peerKey, randomId, replyTo, "", contactMedia((Messages.ContactMedia) input));
        }
        return send(client, me, peerKey, randomId, replyTo, "", fileMedia(input));
    }

    /** A card of a known user (its id must be an account), or of a plain phone contact for id 0. */
    private Messages.MessageMediaBase contactMedia(Messages.ContactMedia input) {
        if (input.getPhoneNumber().isEmpty()) throw fail("MEDIA_INVALID");
        if (input.getUserId() == 0) {
            Messages.MessageMediaContact media = new Messages.MessageMediaContact();
            media.setFirstName(input.getFirstName()); media.setLastName(input.getLastName()); media.setPhoneNumber(input.getPhoneNumber());
            return media;
        }
        if (!store.accounts.containsKey(input.getUserId())) throw fail("USER_ID_INVALID");
        Messages.MessageMediaUserContact media = new Messages.MessageMediaUserContact();
        media.setUserId(input.getUserId());
        media.setFirstName(input.getFirstName()); media.setLastName(input.getLastName()); media.setPhoneNumber(input.getPhoneNumber());
        return media;
    }

    private Messages.MessageMediaBase fileMedia(Messages.Media input) {
        long id = 0, hash = 0;
        if (input instanceof Messages.PhotoMedia) {
            id = ((Messages.PhotoMedia) input).getMedia().getFirst();
            hash = ((Messages.PhotoMedia) input).getMedia().getSecond();
        } else if (input instanceof Messages.VideoMedia) {
            id = ((Messages.VideoMedia) input).getVideo().getFirst();
            hash = ((Messages.VideoMedia) input).getVideo().getSecond();
        } else if (input instanceof Messages.AudioMedia) {
            id = ((Messages.AudioMedia) input).getSampleTable().getFirst();
            hash = ((Messages.AudioMedia) input).getSampleTable().getSecond();
        }
        Store.StoredFile f = store.file(id, hash);
        if (f == null) throw fail("MEDIA_INVALID");
        if (input instanceof Messages.PhotoMedia) {
            Messages.MessageMediaPhoto media = new Messages.MessageMediaPhoto();
            media.setPhoto(store.photo(f));
            return media;
        }
        if (input instanceof Messages.VideoMedia) {
            Messages.Video video = new Messages.Video();
            video.setId(f.id); video.setAccessHash(f.accessHash); video.setDcId(Store.DC); video.setSize(f.bytes.length);
            video.setThumb(noThumb()); video.setMimeType("video/mp4");
            Messages.MessageMediaVideo media = new Messages.MessageMediaVideo();
            media.setVideo(video);
            return media;
        }
        Messages.Audio audio = new Messages.Audio();
        audio.setId(f.id); audio.setAccessHash(f.accessHash); audio.setDcId(Store.DC); audio.setSize(f.bytes.length);
        audio.setDuration(wavSeconds(f.bytes));
        Messages.MessageMediaAudio media = new Messages.MessageMediaAudio();
        media.setAudio(audio);
        return media;
    }

    /** A stored message's media as MessengerServer.media lists it. */
    static String describe(Messages.MessageMediaBase media) {
        if (media instanceof Messages.MessageMediaPhoto) {
            Messages.PhotoBase photo = ((Messages.MessageMediaPhoto) media).getPhoto();
            List<Messages.PhotoSizeBase> sizes = ((Messages.Photo) photo).getSizes();
            Messages.PhotoSizeBase size = sizes.get(sizes.size() - 1); // the photo itself, after its small size
            return "photo:" + ((Messages.FileLocation) ((Messages.PhotoSize) size).getLocation()).getVolumeId();
        }
        if (media instanceof Messages.MessageMediaVideo) return "video:" + ((Messages.Video) ((Messages.MessageMediaVideo) media).getVideo()).getId();
        if (media instanceof Messages.MessageMediaAudio) return "audio:" + ((Messages.Audio) ((Messages.MessageMediaAudio) media).getAudio()).getId();
        if (media instanceof Messages.MessageMediaGeo) {
            Messages.GeoPoint geo = (Messages.GeoPoint) ((Messages.MessageMediaGeo) media).getGeo();
            return "geo:" + geo.getLatitude() + "," + geo.getLongitude();
        }
        return "";
    }

    /** The server makes no video previews: an empty size at no file (negative location). */
    private static Messages.PhotoSizeBase noThumb() {
        Messages.FileLocation none = new Messages.FileLocation();
        none.setVolumeId(-1); none.setLocalId(-1); none.setSecret(-1);
        Messages.PhotoCachedSize thumb = new Messages.PhotoCachedSize();
        thumb.setLocation(none);
        return thumb;
    }

    /** Length of a WAV recording (the app's voice messages), 0 for other files. */
    static int wavSeconds(byte[] bytes) {
        if (bytes.length < 44 || !new String(bytes, 0, 4, java.nio.charset.StandardCharsets.US_ASCII).equals("RIFF")) return 0;
        int byteRate = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(28);
        return byteRate > 0 ? (bytes.length - 44) / byteRate : 0;
    }

    /** Every mailbox's copy of a message, mine first. */
    private Map<Account, Msg> copies(Account me, Msg mine) {
        Map<Account, Msg> copies = new LinkedHashMap<>();
        copies.put(me, mine);
        for (Account owner : store.accounts.values()) {
            Msg copy = owner.copyOf(mine.origin);
            if (copy != null) copies.putIfAbsent(owner, copy);
        }
        return copies;
    }

    /** ComplexRecord (peer, message id, text): my own message gets the new text everywhere. */
    private Messages.Updates edit(Client client, ComplexRecord r) {
        Account me = client.me();
        long peerKey = store.peerKey(me, r.getHeader());
        Msg mine = me.box.get(r.getCounter());
        if (mine == null || mine.peer != peerKey || mine.action != null) throw fail("MESSAGE_ID_INVALID");
        if (mine.fromId != me.id) throw fail("MESSAGE_AUTHOR_REQUIRED");
        if (r.getName().isEmpty() && mine.media instanceof Messages.MessageMediaEmpty) throw fail("MESSAGE_EMPTY");
        if (r.getName().equals(mine.text)) throw fail("MESSAGE_NOT_MODIFIED");
        long at = System.currentTimeMillis();
        Messages.Updates reply = null;
        for (Map.Entry<Account, Msg> copy : copies(me, mine).entrySet()) {
            Msg m = copy.getValue();
            m.text = r.getName();
            Messages.UpdateEditMessage update = new Messages.UpdateEditMessage();
            update.setMessage(Store.message(m));
            update.setCounter(at);
            Messages.Updates envelope = store.deliver(copy.getKey(), List.of(update), Store.usersOf(m), Store.groupsOf(m), copy.getKey() == me ? client : null);
            if (copy.getKey() == me) reply = envelope;
        }
        return reply;
    }

    /**
     * DeleteRecord (peer, message id or 0 for the whole dialog, revoke when not 0): removes my
     * copies, and with revoke everyone's copies of them too.
     */
    private Messages.Updates delete(Client client, DeleteRecord r) {
        Account me = client.me();
        long peerKey = store.peerKey(me, r.getHeader());
        List<Msg> doomed = me.box.values().stream()
                .filter(m -> m.peer == peerKey && (r.getCount() <= 0 || m.id == r.getCount())).collect(Collectors.toList());
        if (r.getCount() > 0 && doomed.isEmpty()) throw fail("MESSAGE_ID_INVALID");
        Map<Account, List<Msg>> removed = new LinkedHashMap<>();
        removed.put(me, new ArrayList<>());
        for (Msg m : doomed) {
            Map<Account, Msg> copies = r.getTotal() != 0 ? copies(me, m) : Map.of(me, m);
            copies.forEach((owner, copy) -> {
                owner.box.remove(copy.id);
                removed.computeIfAbsent(owner, k -> new ArrayList<>()).add(copy);
            });
        }
        Messages.Updates reply = null;
        for (Map.Entry<Account, List<Msg>> entry : removed.entrySet()) {
            Account owner = entry.getKey();
            long key = owner == me ? peerKey : entry.getValue().get(0).peer;
            Messages.UpdateDeleteMessages update = new Messages.UpdateDeleteMessages();
            update.setPeer(Store.peer(key));
            update.setMessages(entry.getValue().stream().map(m -> m.id).collect(Collectors.toList()));
            List<Long> users = key > 0 ? List.of(key) : List.of();
            List<Long> groups = key < 0 ? List.of(-key) : List.of();
            Messages.Updates envelope = store.deliver(owner, List.of(update), users, groups, owner == me ? client : null);
            if (owner == me) reply = envelope;
        }
        return reply;
    }

    /**
     * HeaderRecord (peer, max id or 0 for all, offset, read contents): my incoming messages up to
     * the id become read; I get the read inbox mark, the senders the read outbox mark.
     */
    Messages.MessageList read(Account me, long peerKey, int maxId) {
        int upTo = maxId > 0 ? maxId : Integer.MAX_VALUE;
        int readMax = 0;
        Map<Account, Msg> outbox = new LinkedHashMap<>();
        for (Msg m : me.box.values()) {
            if (m.peer != peerKey || m.out || !m.unread || m.id > upTo) continue;
            m.unread = false;
            readMax = m.id;
            Account sender = store.accounts.get(m.fromId);
            Msg theirs = sender == null ? null : sender.copyOf(m.origin);
            if (theirs != null && theirs.unread && theirs.out) {
                theirs.unread = false;
                outbox.merge(sender, theirs, (a, b) -> a.id > b.id ? a : b);
            }
        }
        if (readMax > 0) {
            Messages.UpdateReadInbox inbox = new Messages.UpdateReadInbox();
            inbox.setPeer(Store.peer(peerKey));
            inbox.setCounter(readMax);
            store.deliver(me, List.of(inbox), peerKey > 0 ? List.of(peerKey) : List.of(), peerKey < 0 ? List.of(-peerKey) : List.of(), null);
        }
        outbox.forEach((sender, last) -> {
            Messages.UpdateReadOutbox mark = new Messages.UpdateReadOutbox();
            mark.setPeer(Store.peer(last.peer));
            mark.setCounter(last.id);
            store.deliver(sender, List.of(mark), Store.usersOf(last), Store.groupsOf(last), null);
        });
        return new Messages.MessageList();
    }

    /**
     * TypingRequestRecord (peer, action): the user peer, or every other member of the group, gets
     * the action as a passing UserTyping or ChatUserTyping update, stamped with the server's time.
     */
    Boolean typing(Account me, long peerKey, Object action) {
        if (!(action instanceof Messages.SendMessageActionBase)) throw fail("INPUT_REQUEST_INVALID");
        Messages.SendMessageActionBase act = (Messages.SendMessageActionBase) action;
        act.setTime(Store.now());
        if (peerKey > 0) {
            Messages.UserTyping update = new Messages.UserTyping();
            update.setUserId(me.id);
            update.setAction(act);
            if (peerKey != me.id) tellTyping(store.accounts.get(peerKey), me.id, update);
            return true;
        }
        Store.Group g = store.groups.get(-peerKey);
        if (!g.members.containsKey(me.id)) throw new MessengerServer.Fail(403, "CHAT_WRITE_FORBIDDEN");
        Messages.ChatUserTyping update = new Messages.ChatUserTyping();
        update.setChatId(g.id);
        update.setUserId(me.id);
        update.setAction(act);
        g.members.keySet().stream().filter(id -> id != me.id).forEach(id -> tellTyping(store.accounts.get(id), peerKey, update));
        return true;
    }

    private void tellTyping(Account to, long peerKey, Messages.AbstractFullBox update) {
        to.typingSeen.add(peerKey);
        store.signal(to, update);
    }

    /** HeaderIntsRecord (peer, offset, max id or 0, limit): a page of the dialog, newest first. */
    private Messages.Report history(Client client, HeaderIntsRecord r) {
        Account me = client.me();
        long peerKey = store.peerKey(me, r.getHeader());
        return page(me, m -> m.peer == peerKey && (r.getSecond() <= 0 || m.id < r.getSecond()), r.getFirst(), r.getThird());
    }

    /**
     * MeasureRecord (peer, max id or 0, media filter, text, min date, limit, offset, max date):
     * the dialog's messages that match, newest first. Photo and video filters keep those media.
     */
    private Messages.Report search(Client client, MeasureRecord r) {
        Account me = client.me();
        long peerKey = store.peerKey(me, r.field(0));
        int maxId = r.field(1), minDate = r.field(4), maxDate = r.field(7);
        Messages.MediaFilter filter = r.field(2);
        String text = r.<String>field(3).toLowerCase(Locale.ROOT);
        Predicate<Msg> kind = filter instanceof Messages.ComplexSegment ? m -> m.media instanceof Messages.MessageMediaPhoto
                : filter instanceof Messages.UrlSegment ? m -> m.media instanceof Messages.MessageMediaVideo : m -> true;
        return page(me, kind.and(m -> m.peer == peerKey && (maxId <= 0 || m.id < maxId) && m.date >= minDate
                && (maxDate <= 0 || m.date <= maxDate) && m.text.toLowerCase(Locale.ROOT).contains(text)), r.field(6), r.field(5));
    }

    /** Newest first: skips offset matches, then up to limit (100 when not positive); a slice when more remain. */
    private Messages.Report page(Account me, Predicate<Msg> filter, int offset, int limit) {
        List<Msg> all = me.box.descendingMap().values().stream().filter(filter).collect(Collectors.toList());
        int from = Math.min(Math.max(offset, 0), all.size()), to = Math.min(all.size(), from + (limit > 0 ? limit : 100));
        Set<Long> users = new LinkedHashSet<>();
        List<Messages.BoxContainer> messages = new ArrayList<>();
        for (Msg m : all.subList(from, to)) {
            users.addAll(Store.usersOf(m));
            messages.add(Store.message(m));
        }
        if (from == 0 && to == all.size()) {
            Messages.IndexedRoot whole = new Messages.IndexedRoot();
            whole.setRecords(store.users(me, users));
            whole.setSections(messages);
            return whole;
        }
        Messages.LinkedRoot slice = new Messages.LinkedRoot();
        slice.setRecords(store.users(me, users));
        slice.setSections(messages);
        return slice;
    }

    /** IntList (max id): ids of my incoming messages up to it not confirmed before. */
    private List<Integer> received(Client client, IntList r) {
        Account me = client.me();
        List<Integer> items = r.field(0);
        int max = items.isEmpty() ? 0 : Collections.max(items);
        List<Integer> ids = new ArrayList<>();
        if (max > me.receivedUpTo) {
            me.box.subMap(me.receivedUpTo, false, max, true).values().stream().filter(m -> !m.out).forEach(m -> ids.add(m.id));
            me.receivedUpTo = max;
        }
        return ids;
    }

    /** BoolRecord (peer, MetaSection to pin or IndexSection to unpin): pinned dialogs come first. */
    private Boolean pin(Client client, BoolRecord r) {
        Account me = client.me();
        long peerKey = store.peerKey(me, r.field(0));
        if (r.field(1) instanceof Messages.MetaSection) me.pinned.add(peerKey);
        else me.pinned.remove(peerKey);
        return true;
    }

    /** IntPairRecord (offset, limit): dialogs by their last message, newest first, pinned ones before. */
    private Messages.Dialogs dialogs(Client client, IntPairRecord r) {
        Account me = client.me();
        Map<Long, Msg> top = new LinkedHashMap<>();
        me.box.descendingMap().values().forEach(m -> top.putIfAbsent(m.peer, m));
        List<Msg> all = new ArrayList<>(top.values());
        all.sort(Comparator.comparing(m -> !me.pinned.contains(m.peer)));
        int offset = r.field(0), limit = r.field(1);
        int from = Math.min(Math.max(offset, 0), all.size()), to = Math.min(all.size(), from + (limit > 0 ? limit : 100));
        List<Messages.BaseRecordA2> dialogs = new ArrayList<>();
        List<Messages.BoxContainer> messages = new ArrayList<>();
        Set<Long> users = new LinkedHashSet<>(List.of(me.id)), groups = new LinkedHashSet<>();
        for (Msg m : all.subList(from, to)) {
            Messages.Dialog dialog = new Messages.Dialog();
            dialog.setPeer(Store.peer(m.peer));
            dialog.setWidth(m.id);
            dialogs.add(dialog);
            messages.add(Store.message(m));
            users.addAll(Store.usersOf(m));
            groups.addAll(Store.groupsOf(m));
        }
        if (from == 0 && to == all.size()) {
            Messages.MultiRoot whole = new Messages.MultiRoot();
            whole.setDialogs(dialogs); whole.setMessages(messages);
            whole.setChats(store.chats(me, groups)); whole.setUsers(store.users(me, users));
            return whole;
        }
        Messages.ShortRoot slice = new Messages.ShortRoot();
        slice.setDialogs(dialogs); slice.setMessages(messages);
        slice.setChats(store.chats(me, groups)); slice.setUsers(store.users(me, users));
        return slice;
    }

    /** FlagRecord: my timeline's current point. */
    private Messages.Status state(Client client, FlagRecord r) {
        Messages.DescriptorBlock state = new Messages.DescriptorBlock();
        state.setIndex(Store.timeline(client.me().point));
        return state;
    }
}
