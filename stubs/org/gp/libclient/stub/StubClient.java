/*
 * Stand-in part: the network side of one native client of libgpclient (gp_client_create and the
 * gp_client_* calls), used by the Robolectric shadow ShadowLibclientJNI. It speaks the Frame
 * format to the stand-in server instead of the real library's protocol.
 */
package org.gp.libclient.stub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps one TCP connection to the server named by the environment fields "host" and "port" (with
 * port 0 or missing, host is "host:port"), reconnecting after a second when it drops. Requests
 * stay queued until answered or cancelled and are sent again on each new connection. Server
 * frames and connection state changes become events for receive.
 */
public final class StubClient {

    /** A RESPONSE, ERROR or UPDATE frame, or a state change when frame is null. */
    public static final class Event {
        public final Frame frame;
        public final boolean connected;
        /** Server time in seconds when the event arrived. */
        public final long date;

        Event(Frame frame, boolean connected, long date) {
            this.frame = frame;
            this.connected = connected;
            this.date = date;
        }
    }

    /** Makes a blocked receive return null (pause, destroy). */
    private static final Event WAKE = new Event(null, false, 0);

    private final Map<String, String> environment;
    private final BlockingQueue<Event> events = new LinkedBlockingQueue<>();
    private final AtomicInteger nextRequestId = new AtomicInteger(1);
    private final Object lock = new Object();
    /** Request id to record bytes, in sending order. Guarded by lock, like the fields below. */
    private final Map<Integer, byte[]> unanswered = new LinkedHashMap<>();
    private Socket socket;
    private DataOutputStream out;
    private volatile boolean paused, destroyed;
    private Boolean reported;
    private volatile long clockOffsetMillis;

    public StubClient(Map<String, String> environment) {
        this.environment = environment;
        Thread thread = new Thread(this::run, "gpclient-stub");
        thread.setDaemon(true);
        thread.start();
    }

    public int send(byte[] record) {
        int id = nextRequestId.getAndIncrement();
        synchronized (lock) {
            unanswered.put(id, record);
            write(new Frame(Frame.REQUEST, id, record));
        }
        return id;
    }

    public void cancel(int requestId) {
        synchronized (lock) {
            if (unanswered.remove(requestId) != null) {
                write(new Frame(Frame.CANCEL, requestId, null));
            }
        }
    }

    /**
     * Next event, waiting up to timeoutMillis (forever when negative). Null on timeout, after
     * pause or destroy.
     */
    public Event receive(double timeoutMillis) throws InterruptedException {
        if (destroyed) {
            return null;
        }
        Event event = timeoutMillis < 0 ? events.take() : events.poll((long) timeoutMillis, TimeUnit.MILLISECONDS);
        return event == WAKE ? null : event;
    }

    /** Drops the connection until resume; queued requests wait. */
    public void pause() {
        synchronized (lock) {
            paused = true;
            closeSocket();
        }
        events.add(WAKE);
    }

    public void resume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    public void destroy() {
        synchronized (lock) {
            destroyed = true;
            closeSocket();
            lock.notifyAll();
        }
        events.add(WAKE);
    }

    /** Server time in seconds, learnt from the server's HELLO. */
    public double globalTime() {
        return (System.currentTimeMillis() + clockOffsetMillis) / 1000.0;
    }

    private void run() {
        String lastFailure = null;
        while (true) {
            synchronized (lock) {
                while (paused && !destroyed) {
                    waitOn(0);
                }
                if (destroyed) {
                    return;
                }
            }
            report(false);
            try (Socket s = new Socket()) {
                s.connect(address(), 5000);
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                DataOutputStream o = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                Frame.hello(environment).write(o);
                s.setSoTimeout(5000);
                Frame ack = Frame.read(in);
                s.setSoTimeout(0);
                if (ack.kind != Frame.HELLO) {
                    throw new IOException("server answered HELLO with kind " + ack.kind);
                }
                clockOffsetMillis = ack.id - System.currentTimeMillis();
                synchronized (lock) {
                    if (paused || destroyed) {
                        continue;
                    }
                    socket = s;
                    out = o;
                    for (Map.Entry<Integer, byte[]> request : unanswered.entrySet()) {
                        write(new Frame(Frame.REQUEST, request.getKey(), request.getValue()));
                    }
                }
                lastFailure = null;
                report(true);
                while (true) {
                    Frame frame = Frame.read(in);
                    boolean wanted = frame.kind == Frame.UPDATE;
                    if (frame.kind == Frame.RESPONSE || frame.kind == Frame.ERROR) {
                        synchronized (lock) {
                            wanted = unanswered.remove((int) frame.id) != null;
                        }
                    }
                    if (wanted) {
                        events.add(new Event(frame, true, (long) globalTime()));
                    }
                }
            } catch (IOException e) {
                if (!paused && !destroyed && !e.toString().equals(lastFailure)) {
                    lastFailure = e.toString();
                    System.out.println("[gpclient stub] connection to " + environment.get("host") + ": " + e);
                }
            }
            synchronized (lock) {
                closeSocket();
                if (!paused && !destroyed) {
                    waitOn(1000);
                }
            }
        }
    }

    private InetSocketAddress address() throws IOException {
        String host = environment.getOrDefault("host", "");
        int port = Integer.parseInt(environment.getOrDefault("port", "0"));
        int colon = host.lastIndexOf(':');
        if (port == 0 && colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        if (host.isEmpty() || port <= 0) {
            throw new IOException("no server host and port in the environment");
        }
        return new InetSocketAddress(host, port);
    }

    /** Queues a state event when the state differs from the last one reported. */
    private void report(boolean connected) {
        synchronized (lock) {
            if (reported != null && reported == connected) {
                return;
            }
            reported = connected;
        }
        events.add(new Event(null, connected, (long) globalTime()));
    }

    /** Called with lock held. A failed write drops the socket; the reader reconnects and resends. */
    private void write(Frame frame) {
        if (out == null) {
            return;
        }
        try {
            frame.write(out);
        } catch (IOException e) {
            closeSocket();
        }
    }

    /** Called with lock held. Closing makes the reader's blocked read fail. */
    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        socket = null;
        out = null;
    }

    private void waitOn(long millis) {
        try {
            lock.wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
