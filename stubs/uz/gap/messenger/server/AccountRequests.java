/*
 * Stand-in part: the messenger server's answers about accounts (login codes, sign-in, sign-up,
 * contacts, search, own status, name and photo, push devices). See MessengerServer.
 */
package uz.gap.messenger.server;

import codec.frame.CodeRequestRecord;
import codec.frame.OnlineStatusRecord;
import codec.frame.LabelRecord;
import codec.frame.ListFlagRecord;
import codec.frame.Messages;
import codec.frame.PairRecord;
import codec.frame.RegisterRecord;
import codec.frame.ShortRecord;
import codec.frame.TextPair;
import codec.frame.VerifyCodeRecord;
import uz.gap.messenger.server.MessengerServer.Client;
import uz.gap.messenger.server.Store.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static uz.gap.messenger.server.MessengerServer.fail;

final class AccountRequests {

    static final int MAX_CODES = 5;

    private final Store store;

    AccountRequests(Store store) {
        this.store = store;
    }

    void register(MessengerServer server) {
        server.on(CodeRequestRecord.class, false, this::sendCode);
        server.on(VerifyCodeRecord.class, false, this::signIn);
        server.on(RegisterRecord.class, false, this::signUp);
        server.on(ListFlagRecord.class, this::importContacts);
        server.on(ShortRecord.class, this::search);
        server.on(OnlineStatusRecord.class, (c, r) -> setOnline(c.me(), !r.<Boolean>field(0)));
        server.on(TextPair.class, this::setName);
        server.on(PairRecord.class, this::setPhoto);
        server.on(LabelRecord.class, this::registerDevice);
    }

    /** A phone as the server keys it: its digits. */
    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    /**
     * CodeRequestRecord (type, language, phone): a fresh code, valid for the timeout the reply
     * gives; FLOOD_WAIT (420) after MAX_CODES codes for the phone within one timeout.
     */
    private Messages.SentCode sendCode(Client client, CodeRequestRecord r) {
        String phone = digits(r.field(2));
        if (phone.length() < 5 || phone.length() > 15) throw fail("PHONE_NUMBER_INVALID");
        long now = System.currentTimeMillis();
        Store.LoginCode last = store.codes.get(phone);
        boolean sameWindow = last != null && now - last.firstSent < store.codeTimeout * 1000L;
        if (sameWindow && last.sent >= MAX_CODES) throw new MessengerServer.Fail(420, "FLOOD_WAIT");
        String code = String.format("%06d", store.random.nextInt(1_000_000));
        String hash = Long.toHexString(store.random.nextLong());
        store.codes.put(phone, new Store.LoginCode(code, hash, now + store.codeTimeout * 1000L,
                sameWindow ? last.sent + 1 : 1, sameWindow ? last.firstSent : now));
        System.out.println("[server] login code for +" + phone + ": " + code);
        Messages.SentCode sent = new Messages.SentCode();
        sent.setHash(hash);
        sent.setTimeout(store.codeTimeout);
        sent.setPhoneRegistered(store.byPhone(phone) != null);
        return sent;
    }

    /** Checks a code against the last one sent to the phone under that hash. */
    private void checkCode(String phone, String hash, String code) {
        Store.LoginCode sent = store.codes.get(phone);
        if (sent == null || !sent.hash.equals(hash) || sent.expiresAt < System.currentTimeMillis()) {
            throw fail("PHONE_CODE_EXPIRED");
        }
        if (code.isEmpty()) throw fail("PHONE_CODE_EMPTY");
        if (!sent.code.equals(code)) throw fail("PHONE_CODE_INVALID");
    }

    /** VerifyCodeRecord (phone, hash, code). An unknown phone keeps its code for the sign-up. */
    private Messages.AuthAuthorization signIn(Client client, VerifyCodeRecord r) {
        String phone = digits(r.field(0));
        checkCode(phone, r.field(1), r.field(2));
        Account a = store.byPhone(phone);
        if (a == null) throw fail("PHONE_NUMBER_UNOCCUPIED");
        store.codes.remove(phone);
        return authorized(client, a);
    }

    /** RegisterRecord (phone, code, hash, first name, last name). */
    private Messages.AuthAuthorization signUp(Client client, RegisterRecord r) {
        String phone = digits(r.field(0));
        checkCode(phone, r.field(2), r.field(1));
        if (store.byPhone(phone) != null) throw fail("PHONE_NUMBER_OCCUPIED");
        String first = r.<String>field(3).trim();
        if (first.isEmpty()) throw fail("FIRSTNAME_INVALID");
        store.codes.remove(phone);
        return authorized(client, register(phone, first, r.<String>field(4).trim()));
    }

    private Messages.AuthAuthorization authorized(Client client, Account a) {
        client.signIn(a);
        Messages.AuthAuthorization auth = new Messages.AuthAuthorization();
        auth.setUser(store.user(a, a));
        return auth;
    }

    /** A new account; whoever imported its phone gets it as a contact and is told. */
    Account register(String phone, String firstName, String lastName) {
        Account a = store.newAccount(phone, firstName, lastName);
        for (Account other : store.accounts.values()) {
            if (other != a && other.importedPhones.contains(phone)) {
                other.contacts.add(a.id);
                Messages.UpdateContactRegistered joined = new Messages.UpdateContactRegistered();
                joined.setStamp(a.id);
                joined.setTag(Store.now());
                store.deliver(other, joined, List.of(a.id), null);
            }
        }
        return a;
    }

    /** ListFlagRecord (phone contacts, replace): the registered ones become contacts. */
    private Messages.ContactsImportedContacts importContacts(Client client, ListFlagRecord r) {
        Account me = client.me();
        if (r.<Boolean>field(1)) {
            me.contacts.clear();
            me.importedPhones.clear();
        }
        List<Long> found = new ArrayList<>();
        for (Messages.ContactEntry entry : r.<List<Messages.ContactEntry>>field(0)) {
            String phone = digits(entry.getPhone());
            me.importedPhones.add(phone);
            Account a = store.byPhone(phone);
            if (a != null && a != me) {
                me.contacts.add(a.id);
                found.add(a.id);
            }
        }
        Messages.ContactsImportedContacts imported = new Messages.ContactsImportedContacts();
        imported.setUsers(store.users(me, found));
        return imported;
    }

    /** ShortRecord (text): other users whose name, user name or phone holds the text, at most 50. */
    private Messages.Frame search(Client client, ShortRecord r) {
        Account me = client.me();
        String text = r.<String>field(0).trim().toLowerCase(Locale.ROOT);
        String number = digits(text);
        List<Long> found = new ArrayList<>();
        for (Account a : store.accounts.values()) {
            String name = (a.firstName + " " + a.lastName + " " + a.username).toLowerCase(Locale.ROOT);
            boolean match = name.contains(text) || !number.isEmpty() && a.phone.contains(number);
            if (a != me && !text.isEmpty() && match && found.size() < 50) found.add(a.id);
        }
        Messages.Frame reply = new Messages.Frame();
        reply.setUsers(store.users(me, found));
        return reply;
    }

    /** OnlineStatusRecord (offline), and a client's end: the status goes to the watchers unless nothing changed. */
    Boolean setOnline(Account a, boolean online) {
        boolean changed = a.online != online;
        a.online = online;
        a.lastSeen = Store.now();
        if (changed || online) {
            Messages.UpdateUserStatus status = new Messages.UpdateUserStatus();
            status.setStamp(a.id);
            status.setStatus(store.status(a));
            for (Account watcher : store.watchers(a)) store.deliver(watcher, status, List.of(a.id), null);
        }
        return true;
    }

    /** TextPair (first name, last name): the own user; watchers and own clients are told. */
    private Messages.UserBase setName(Client client, TextPair r) {
        return rename(client.me(), r.field(0), r.field(1));
    }

    Messages.UserBase rename(Account me, String firstName, String lastName) {
        String first = firstName.trim();
        if (first.isEmpty()) throw fail("FIRSTNAME_INVALID");
        me.firstName = first;
        me.lastName = lastName.trim();
        Messages.UpdateUserName name = new Messages.UpdateUserName();
        name.setStamp(me.id);
        name.setFirstName(me.firstName);
        name.setLastName(me.lastName);
        name.setUsername(me.username);
        tellAbout(me, name);
        return store.user(me, me);
    }

    /** PairRecord (crop, photo): an uploaded file (id, access hash) becomes the photo; an empty one removes it. */
    private Messages.ProfilePhoto setPhoto(Client client, PairRecord r) {
        Store.StoredFile file = null;
        if (r.getSecond() instanceof Messages.LongPairMediaBox) {
            Messages.LongPairMediaBox input = (Messages.LongPairMediaBox) r.getSecond();
            file = store.file(input.getFirst(), input.getSecond());
            if (file == null) throw fail("PHOTO_INVALID");
        }
        return photo(client.me(), file);
    }

    /** The file becomes the account's photo (null removes it); those who see the account are told. */
    Messages.ProfilePhoto photo(Account me, Store.StoredFile file) {
        me.photo = file;
        Messages.UpdateUserPhoto photo = new Messages.UpdateUserPhoto();
        photo.setInner(me.id);
        photo.setPhoto(Store.profilePhoto(me.photo));
        tellAbout(me, photo);
        return photo.getPhoto();
    }

    private void tellAbout(Account me, Messages.AbstractFullBox update) {
        for (Account watcher : store.watchers(me)) store.deliver(watcher, update, List.of(me.id), null);
        store.deliver(me, update, List.of(me.id), null);
    }

    /** LabelRecord (token type, token, flag, language, system, app version, device). */
    private Boolean registerDevice(Client client, LabelRecord r) {
        String token = r.field(1);
        if (token.isEmpty()) throw fail("TOKEN_INVALID");
        client.me().deviceTokens.put(r.<Integer>field(0), token);
        return true;
    }
}
