/*
 * Stands in for the messenger's server, which the native libgpclient reaches over its own
 * protocol: a small working replacement on loopback that speaks the libgpclient stand-in's Frame
 * format (org.gp.libclient.stub) and answers the app's requests from in-memory state.
 */
package uz.gap.messenger.server;

import codec.frame.BaseRecord;
import codec.frame.BoolValue;
import codec.frame.Int32Value;
import codec.frame.ListHolderRecord;
import codec.frame.RawRecord;
import codec.frame.Messages;
import codec.frame.SizedBuffer;
import codec.frame.VectorBuffer;
import org.gp.libclient.stub.Frame;
import uz.gap.messenger.call.AcceptCallRecord;
import uz.gap.messenger.call.CallDiscardReasonAdapter;
import uz.gap.messenger.call.DiscardCallRecord;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Listens on loopback, one thread per client. A client's first frame is HELLO; the answer carries
 * the server time. The HELLO field encryption_password (the app's stored password) names the
 * session: an account signed in with it is signed in again on every later connection with it.
 * Each REQUEST holds one request record: its 4-byte descriptor picks the record class, the class
 * decodes the fields, and the handler registered for the class answers with a RESPONSE (the reply
 * record, a bare bool or a bare int32 vector) or an ERROR (code and text, as the app checks
 * them). Requests are answered in order, so a CANCEL always comes after its answer and changes
 * nothing. Updates go out as UPDATE frames to every client of the accounts concerned.
 * A login code is made per request, printed to System.out and readable with lastCode.
 */
public final class MessengerServer implements Closeable {

    /** The port the app connects to when no other is set. */
    public static final int DEFAULT_PORT = 7457;

    /** An error answer: the code and text the app reads from ApiException. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    /** A bad request (code 400) with the given text. */
    static Fail fail(String text) {
        return new Fail(400, text);
    }

    interface Handler<R extends BaseRecord> {
        /** The reply: a schema record, a Boolean or a List of Integer. */
        Object answer(Client client, R request);
    }

    private static final class Route<R extends BaseRecord> {
        final Class<R> type;
        final boolean signedIn;
        final Handler<R> handler;

        Route(Class<R> type, boolean signedIn, Handler<R> handler) {
            this.type = type;
            this.signedIn = signedIn;
            this.handler = handler;
        }

        Object answer(Client client, ByteBuffer fields) throws ReflectiveOperationException {
            R request = type.getDeclaredConstructor().newInstance();
            try {
                request.decode(fields);
            } catch (RuntimeException e) {
                throw fail("INPUT_REQUEST_INVALID");
            }
            if (signedIn) client.me();
            return handler.answer(client, request);
        }
    }

    /** One connected app client. */
    final class Client {
        private final Socket socket;
        private final DataOutputStream out;
        private final ExecutorService writer = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "messenger-client-writer");
            thread.setDaemon(true);
            return thread;
        });
        String password = "";
        volatile long userId = -1;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        /** The signed-in account; 401 AUTH_KEY_UNREGISTERED before sign-in. */
        Store.Account me() {
            Store.Account me = store.accounts.get(userId);
            if (me == null) throw new Fail(401, "AUTH_KEY_UNREGISTERED");
            return me;
        }

        /** Signs this client, and every later one with its password, in as the account. */
        void signIn(Store.Account account) {
            userId = account.id;
            if (!password.isEmpty()) store.sessions.put(password, account.id);
        }

        void send(Frame frame) {
            writer.execute(() -> {
                try {
                    frame.write(out);
                } catch (IOException e) {
                    closeQuietly(socket);
                }
            });
        }

        private void serve() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                Frame hello = Frame.read(in);
                if (hello.kind != Frame.HELLO) return;
                synchronized (store) {
                    password = hello.helloFields().getOrDefault("encryption_password", "");
                    userId = store.sessions.getOrDefault(password, -1L);
                    send(new Frame(Frame.HELLO, System.currentTimeMillis(), null));
                }
                while (true) {
                    Frame frame = Frame.read(in);
                    if (frame.kind == Frame.REQUEST) answer(this, frame);
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                synchronized (store) {
                    clients.remove(this);
                    writer.shutdown();
                    Store.Account me = store.accounts.get(userId);
                    if (me != null && clients.stream().noneMatch(c -> c.userId == userId)) accounts.setOnline(me, false);
                }
            }
        }
    }

    final Store store = new Store(this);
    private final AccountRequests accounts = new AccountRequests(store);
    final CallRequests calls = new CallRequests(store);
    private final Map<Integer, Route<?>> routes = new HashMap<>();
    private final Set<Client> clients = ConcurrentHashMap.newKeySet();
    private final int port;
    private ServerSocket listener;

    /** A server for the port; 0 picks a free one (see getPort after start). */
    public MessengerServer(int port) {
        this.port = port;
        accounts.register(this);
        new MessageRequests(store).register(this);
        new GroupRequests(store).register(this);
        new FileRequests(store).register(this);
        calls.register(this);
    }

    /** Answers the record class's requests; signedIn ones only for a signed-in client. */
    <R extends BaseRecord> void on(Class<R> type, boolean signedIn, Handler<R> handler) {
        try {
            int descriptor = ((Int32Value) type.getField("DESCRIPTOR").get(null)).getValue();
            routes.put(descriptor, new Route<>(type, signedIn, handler));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type + " has no DESCRIPTOR", e);
        }
    }

    <R extends BaseRecord> void on(Class<R> type, Handler<R> handler) {
        on(type, true, handler);
    }

    public synchronized MessengerServer start() throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "messenger-server");
        thread.setDaemon(true);
        thread.start();
        System.out.println("[server] listening on " + listener.getInetAddress().getHostAddress() + ":" + getPort());
        return this;
    }

    public int getPort() {
        return listener != null ? listener.getLocalPort() : port;
    }

    @Override
    public synchronized void close() {
        closeQuietly(listener);
        for (Client client : clients) closeQuietly(client.socket);
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Client client = new Client(listener.accept());
                clients.add(client);
                Thread thread = new Thread(client::serve, "messenger-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed, or a client failed to connect
            }
        }
    }

    /** Answers in the store's lock, so the reply leaves before any later update to the client. */
    private void answer(Client client, Frame request) {
        ByteBuffer fields = ByteBuffer.wrap(request.bytes);
        Route<?> route = fields.remaining() >= 4 ? routes.get(new Int32Value(fields).getValue()) : null;
        synchronized (store) {
            try {
                if (route == null) throw fail("INPUT_METHOD_INVALID");
                client.send(new Frame(Frame.RESPONSE, request.id, encode(route.answer(client, fields))));
            } catch (Fail e) {
                client.send(Frame.error(request.id, e.code, e.getMessage()));
            } catch (Exception e) {
                System.out.println("[server] " + route.type.getSimpleName() + " failed: " + e);
                client.send(Frame.error(request.id, 500, "INTERNAL"));
            }
        }
    }

    private static byte[] encode(Object reply) {
        SizedBuffer value;
        if (reply instanceof Boolean) {
            value = new BoolValue((Boolean) reply);
        } else if (reply instanceof List) {
            VectorBuffer<Int32Value> ints = new VectorBuffer<>(Int32Value::new);
            List<Int32Value> items = new ArrayList<>();
            for (Object item : (List<?>) reply) items.add(new Int32Value((Integer) item));
            ints.setItems(items);
            value = ints;
        } else {
            value = (SizedBuffer) reply;
        }
        ByteBuffer buffer = value.toBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    /** Sends the envelope to every client signed in as the user, but except. */
    void push(long userId, Messages.Envelope envelope, Client except) {
        Frame frame = new Frame(Frame.UPDATE, 0, encode(envelope));
        for (Client client : clients) {
            if (client.userId == userId && client != except) client.send(frame);
        }
    }

    /** Whether a client is signed in as the user. */
    public boolean connected(long userId) {
        return clients.stream().anyMatch(c -> c.userId == userId);
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    // State for tests and tools

    private <T> T locked(Supplier<T> query) {
        synchronized (store) {
            return query.get();
        }
    }

    /** The last login code made for the phone (digits only are compared), or null. */
    public String lastCode(String phone) {
        return locked(() -> {
            Store.LoginCode code = store.codes.get(AccountRequests.digits(phone));
            return code == null ? null : code.code;
        });
    }

    /** Seconds a new login code stays valid. */
    public void setCodeTimeout(int seconds) {
        locked(() -> store.codeTimeout = seconds);
    }

    /** The id of the account with the phone, or -1. */
    public long userId(String phone) {
        return locked(() -> {
            Store.Account a = store.byPhone(AccountRequests.digits(phone));
            return a == null ? -1L : a.id;
        });
    }

    /** Registers an account directly, as a second party for tests; returns its id. */
    public long addUser(String phone, String firstName, String lastName) {
        return locked(() -> accounts.register(AccountRequests.digits(phone), firstName, lastName).id);
    }

    /** "First Last" of the account. */
    public String userName(long userId) {
        return locked(() -> (account(userId).firstName + " " + account(userId).lastName).trim());
    }

    /** Renames the account as its app would; the accounts that know it are told. */
    public void setName(long userId, String firstName, String lastName) {
        locked(() -> accounts.rename(account(userId), firstName, lastName));
    }

    public boolean isOnline(long userId) {
        return locked(() -> account(userId).online);
    }

    public List<Long> contacts(long userId) {
        return locked(() -> new ArrayList<>(account(userId).contacts));
    }

    /** The phones the account has imported, registered or not. */
    public Set<String> importedPhones(long userId) {
        return locked(() -> new java.util.TreeSet<>(account(userId).importedPhones));
    }

    /** The texts of the account's messages with the peer (a user id, or a group id negated), oldest first. */
    public List<String> messages(long userId, long peerKey) {
        return locked(() -> account(userId).box.values().stream().filter(m -> m.peer == peerKey).map(m -> m.text)
                .collect(Collectors.toList()));
    }

    /** The media of the account's messages with the peer (as for messages), oldest first. */
    public List<Messages.MessageMediaBase> mediaRecords(long userId, long peerKey) {
        return locked(() -> account(userId).box.values().stream().filter(m -> m.peer == peerKey).map(m -> m.media)
                .collect(Collectors.toList()));
    }

    /** Ids of the account's unread incoming messages. */
    public List<Integer> unread(long userId) {
        return locked(() -> account(userId).box.values().stream().filter(m -> m.unread && !m.out).map(m -> m.id)
                .collect(Collectors.toList()));
    }

    /** Sends a text from the account to a user (or a group, id negated) as if its app had. */
    public void sendText(long fromUserId, long peerKey, String text) {
        locked(() -> {
            if (peerKey < 0) group(-peerKey); else account(peerKey); // fails for an unknown peer
            return new MessageRequests(store).send(null, account(fromUserId), peerKey, 0, 0, text, new Messages.MessageMediaEmpty());
        });
    }

    /** Stops the server's clock at the second: what it dates meanwhile (messages too) is dated then; 0 lets it run again. */
    public void stopClock(int second) {
        locked(() -> Store.stoppedAt = second);
    }

    /** Reads the account's messages from the peer (a user id, or a group id negated), as its app's read request does. */
    public void markRead(long userId, long peerKey) {
        locked(() -> new MessageRequests(store).read(account(userId), peerKey, 0));
    }

    /** Tells the peer (a user id, or a group id negated) that the account is typing, as its app would. */
    public void typing(long fromUserId, long peerKey) {
        locked(() -> {
            if (peerKey < 0) group(-peerKey); else account(peerKey); // fails for an unknown peer
            return new MessageRequests(store).typing(account(fromUserId), peerKey, new Messages.TypingAction());
        });
    }

    /** Whether the account was told that someone types in the peer (a user id, or a group id negated). */
    public boolean toldTyping(long userId, long peerKey) {
        return locked(() -> account(userId).typingSeen.contains(peerKey));
    }

    /** Ids of the groups the account is in. */
    public List<Long> groups(long userId) {
        return locked(() -> store.groups.values().stream().filter(g -> g.members.containsKey(userId)).map(g -> g.id)
                .collect(Collectors.toList()));
    }

    public String groupTitle(long groupId) {
        return locked(() -> group(groupId).title);
    }

    /** The file id of the group's photo, or -1. */
    public long groupPhoto(long groupId) {
        return locked(() -> group(groupId).photo == null ? -1L : group(groupId).photo.id);
    }

    public List<Long> groupMembers(long groupId) {
        return locked(() -> new ArrayList<>(group(groupId).members.keySet()));
    }

    /** Makes a group of the account and the users as if its app had asked; returns the group's id. */
    public long createGroup(long ownerId, String title, long... memberIds) {
        return locked(() -> {
            List<Store.Account> invited = new ArrayList<>();
            for (long id : memberIds) invited.add(account(id));
            new GroupRequests(store).create(null, account(ownerId), title, invited);
            return store.groups.keySet().stream().reduce((first, newest) -> newest).get();
        });
    }

    /** The bytes of an uploaded file, or null. */
    public byte[] file(long fileId) {
        return locked(() -> store.files.containsKey(fileId) ? store.files.get(fileId).bytes.clone() : null);
    }

    /** Stores the image bytes as a file and sends them as a photo message from the account to the peer (a user id, or a group id negated); the file id. */
    public long sendPhoto(long fromUserId, long peerKey, byte[] bytes) {
        return locked(() -> {
            if (peerKey < 0) group(-peerKey); else account(peerKey); // fails for an unknown peer
            Store.StoredFile f = store.storeFile("photo.jpg", bytes);
            Messages.MessageMediaPhoto media = new Messages.MessageMediaPhoto();
            media.setPhoto(store.photo(f));
            new MessageRequests(store).send(null, account(fromUserId), peerKey, 0, 0, "", media);
            return f.id;
        });
    }

    /** Stores the WAV bytes as a file and sends them as an audio message from the account to the peer, as sendPhoto does; the file id. */
    public long sendAudio(long fromUserId, long peerKey, byte[] bytes) {
        return locked(() -> {
            if (peerKey < 0) group(-peerKey); else account(peerKey); // fails for an unknown peer
            Store.StoredFile f = store.storeFile("audio.wav", bytes);
            Messages.Audio audio = new Messages.Audio();
            audio.setId(f.id); audio.setAccessHash(f.accessHash); audio.setDcId(Store.DC); audio.setSize(bytes.length);
            audio.setDuration(MessageRequests.wavSeconds(bytes));
            Messages.MessageMediaAudio media = new Messages.MessageMediaAudio();
            media.setAudio(audio);
            new MessageRequests(store).send(null, account(fromUserId), peerKey, 0, 0, "", media);
            return f.id;
        });
    }

    /**
     * The media of the account's messages with the peer, oldest first: "photo:<file id>",
     * "video:<file id>", "audio:<file id>", "geo:<latitude>,<longitude>", or "" for a text.
     */
    public List<String> media(long userId, long peerKey) {
        return mediaRecords(userId, peerKey).stream().map(MessageRequests::describe).collect(Collectors.toList());
    }

    /** While refuse is set, every file part read is answered with 403 FILE_DOWNLOAD_FORBIDDEN. */
    public void refuseDownloads(boolean refuse) {
        locked(() -> store.refuseDownloads = refuse);
    }

    /** The file id of the account's profile photo, or -1. */
    public long photoFileId(long userId) {
        return locked(() -> account(userId).photo == null ? -1L : account(userId).photo.id);
    }

    /** Stores the image bytes as a file and makes it the account's profile photo, as the user's app would; the file id. */
    public long setPhoto(long userId, byte[] bytes) {
        return locked(() -> {
            Store.StoredFile f = store.storeFile("photo.png", bytes);
            accounts.photo(account(userId), f);
            return f.id;
        });
    }

    /** Push tokens by token type. */
    public Map<Integer, String> deviceTokens(long userId) {
        return locked(() -> new HashMap<>(account(userId).deviceTokens));
    }

    /** The data messages pushed to the token, oldest first. */
    public List<Map<String, String>> pushes(String token) {
        return locked(() -> new ArrayList<>(store.pushes.getOrDefault(token, List.of())));
    }

    /** Ids of the calls, oldest first. */
    public List<Long> calls() {
        return locked(() -> new ArrayList<>(store.calls.keySet()));
    }

    /** Member id to state (a CallState ordinal) in the call. */
    public Map<Long, Integer> callMembers(long callId) {
        return locked(() -> {
            Map<Long, Integer> states = new HashMap<>();
            store.calls.get(callId).members.forEach((id, member) -> states.put(id, (int) member[0]));
            return states;
        });
    }

    /**
     * Makes the user call the other one, as the user's app would; from now on the server also runs the
     * user's media side (CallMedia). Returns the call id.
     */
    public long call(long fromUserId, long toUserId) {
        return locked(() -> {
            Messages.BlockIndex to = new Messages.BlockIndex();
            to.setId(toUserId);
            to.setAccessHash(account(toUserId).accessHash);
            ListHolderRecord request = new ListHolderRecord();
            request.setItems(List.of(to));
            calls.media.play(fromUserId);
            return calls.request(account(fromUserId), request).getId();
        });
    }

    /** The call rings on the user's device, as its app tells the server. */
    public void ringCall(long userId, long callId) {
        locked(() -> {
            RawRecord ringing = new RawRecord();
            ringing.setValue(callHeader(callId));
            return calls.ringing(account(userId), ringing);
        });
    }

    /** The user accepts the call, as its app would; the server runs the user's media side. */
    public void acceptCall(long userId, long callId) {
        locked(() -> {
            calls.media.play(userId);
            AcceptCallRecord accept = new AcceptCallRecord();
            accept.setCall(callHeader(callId));
            return calls.accept(account(userId), accept);
        });
    }

    /** The user declines the call as busy, as its app would. */
    public void declineCall(long userId, long callId) {
        discardCall(userId, callId, new Messages.RawFrame());
    }

    /** The user hangs up, as its app would. */
    public void hangUp(long userId, long callId) {
        discardCall(userId, callId, new Messages.CompactFrame());
    }

    /** Whether the media connection of a user the server plays is up with the peer in the call. */
    public boolean callConnected(long callId, long userId, long peerId) {
        return calls.media.connected(callId, userId, peerId);
    }

    /** Why the user was told the call ended (a CallDiscardReason name), or null if not told. */
    public String callEndReason(long userId, long callId) {
        Messages.Frame3 reason = calls.media.endReasons.get(callId + ":" + userId);
        return reason == null ? null : CallDiscardReasonAdapter.toDomain(reason).name();
    }

    private void discardCall(long userId, long callId, Messages.Frame3 reason) {
        locked(() -> {
            long[] member = store.calls.get(callId).members.get(userId);
            DiscardCallRecord discard = new DiscardCallRecord();
            discard.setCall(callHeader(callId));
            discard.setDuration(member != null && member[0] == CallRequests.ONGOING ? Store.now() - (int) member[1] : 0);
            discard.setReason(reason);
            return calls.discard(account(userId), discard);
        });
    }

    private Messages.FileHeader callHeader(long callId) {
        Messages.FileHeader header = new Messages.FileHeader();
        header.addTag(callId);
        header.addValue(store.calls.get(callId).accessHash);
        return header;
    }

    private Store.Account account(long userId) {
        Store.Account a = store.accounts.get(userId);
        if (a == null) throw new IllegalArgumentException("no user " + userId);
        return a;
    }

    private Store.Group group(long groupId) {
        Store.Group g = store.groups.get(groupId);
        if (g == null) throw new IllegalArgumentException("no group " + groupId);
        return g;
    }

    /** Runs the server on the port given first (default 7457) until the process ends. */
    public static void main(String[] args) throws IOException, InterruptedException {
        MessengerServer server = new MessengerServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        Thread.currentThread().join();
    }
}
