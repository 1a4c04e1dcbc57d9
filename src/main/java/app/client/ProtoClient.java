/*
 * Bridges a native protocol client to Java. The constructor builds a GpEnvironment from the
 * config, creates the native handle and starts the read loop. send copies a request's payload into
 * native memory and stores the request under the id it gets back. The read loop turns each native
 * event into a response completion, a connection-state change or an update, and passes each one to
 * the callback thread. A response is matched to its PendingRequest by id and then removed, so each
 * request gets at most one callback.
 */
package app.client;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.gp.libclient.EventState;
import org.gp.libclient.EventType;
import org.gp.libclient.GpClient;
import org.gp.libclient.GpData;
import org.gp.libclient.GpEnvironment;
import org.gp.libclient.GpError;
import org.gp.libclient.GpRxData;
import org.gp.libclient.GpRxEvent;
import org.gp.libclient.GpTxData;
import org.gp.libclient.LongLongArray;
import org.gp.libclient.UnsignedCharArray;

/**
 * Wraps one native client handle. The blocking read loop runs on readExecutor. Callbacks and the
 * listener run only on callbackExecutor's single thread; pendingRequests, which send also fills,
 * is guarded by its own lock.
 */
public final class ProtoClient {

    /**
     * A PROTO_STATE event maps to CONNECTED only when the native state is CONNECTED; every other
     * native state is reported as CONNECTING.
     */
    public enum ConnectionState {
        CONNECTING,
        CONNECTED
    }

    private ExecutorService readExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();

    private Listener listener = null;

    /**
     * Maps native request ids to requests that are waiting for a reply. An entry leaves on
     * completion or on cancel, so a reply for an id already removed is dropped.
     */
    private HashMap<Integer, PendingRequest> pendingRequests = new HashMap<Integer, PendingRequest>();

    /**
     * Native client id, assigned once in the constructor; equals and hashCode are based on it.
     */
    public final int handle;

    /**
     * Read and written only by tasks on readExecutor, so a loop task sees every flag change queued
     * before it.
     */
    private boolean paused = false;


    public ProtoClient(ClientConfig downloads) {

        GpEnvironment environment = new GpEnvironment();

        environment.setHost(downloads.host);
        environment.setPort(downloads.port);
        // the native side takes the flag as an int
        environment.setSecure(downloads.secure ? 1 : 0);
        environment.setEncryptionPassword(downloads.sessionPath);
        environment.setDeviceModel(downloads.deviceName);
        environment.setSystemVersion(downloads.systemVersion);
        environment.setAppVersion(downloads.clientVersion);
        environment.setLangCode(downloads.languageCode);
        environment.setDocumentsFolder(downloads.databasePath);

        // The count and the array are both taken from the same list size, so they stay in step; an
        // empty list gives a count of 0 and an empty array.
        environment.setSupportedTypesCount(downloads.clientIds.size());

        LongLongArray clientIdsArray = GpClient.newLongLongArray(downloads.clientIds.size());

        for (int i = 0; i < downloads.clientIds.size(); i++) {
            GpClient.setLongLongArrayItem(clientIdsArray, i, downloads.clientIds.get(i).longValue());
        }

        environment.setSupportedTypes(clientIdsArray);

        // handle must be assigned before startReading, because the read task uses it in every
        // receive call.
        handle = GpClient.create(environment);

        startReading();

        // The native id array is freed only after create has returned.
        GpClient.deleteLongLongArray(clientIdsArray);

    }

    /**
     * Queues the completion on the callback thread. A non-null data array goes to the data
     * listener; otherwise the error listener gets the code and description, which are 0 and an
     * empty string when the response carried no error.
     */
    private void completeRequest(int requestId, byte[] data, int code, String description, int tm) {
        callbackExecutor.execute(() -> {

            PendingRequest request;
            synchronized (pendingRequests) {
                // Removal takes the same lock as send, and once an entry is removed, a second
                // reply with the same id finds nothing.
                request = pendingRequests.remove(requestId);
            }
            if(request == null) {
                return;
            }

            if(data != null) {
                request.dataListener.onData(data, tm);
            } else {
                request.errorListener.onError(code, description, tm);
            }

        });
    }

    private void startReading() {
        readExecutor.execute(() -> {

            System.out.println("[ProtoClient] StartedReading reading");

            while(!paused) {

                GpRxEvent event = GpClient.receive(handle, -1.0);

                if(event == null) {
                    // On a missing event the loop queues a fresh loop and exits. Tasks already
                    // queued on readExecutor, such as a paused flag change, therefore run before
                    // the next loop checks the flag.
                    startReading();
                    break;
                }

                byte[] eventData = null;
                // The event date is truncated toward zero, e.g. 12.9 becomes 12, before it is
                // passed on.
                int tm = (int)event.getDate();

                if(event.getType() == EventType.RESPONSE) {

                    GpRxData rxData = event.getData();

                    if(rxData == null) {
                        startReading();
                        break;
                    }

                    GpData data = rxData.getData();

                    // Stays null when the response carries no payload, and that routes the
                    // completion to the error listener.
                    byte[] bytes = null;

                    if(data != null && data.getValue() != null) {

                        long length = data.getLength();

                        UnsignedCharArray unsignedCharArray;

                        unsignedCharArray = UnsignedCharArray.fromPointer(data.getValue());

                        bytes = new byte[(int)length];

                        for (int i = 0; i < length; i++) {
                            // Each unsigned value is narrowed to a Java byte with its bits kept,
                            // e.g. 200 becomes -56.
                            bytes[i] = (byte) unsignedCharArray.get(i);
                        }
                    }

                    int errorCode = 0;
                    String errorDescription = "";


                    if(rxData.getError() != null) {

                        GpError error = rxData.getError();

                        errorCode = error.getCode();
                        errorDescription = error.getDescription();

                    }

                    completeRequest(rxData.getId(), bytes, errorCode, errorDescription, tm);

                } else if(event.getType() == EventType.PROTO_STATE) {

                    notifyState(event.getState() == EventState.CONNECTED ?
                            ProtoClient.ConnectionState.CONNECTED :
                            ProtoClient.ConnectionState.CONNECTING, tm);

                } else if(event.getType() == EventType.UPDATE) {

                    GpRxData rxData = event.getData();

                    if(rxData == null) {
                        startReading();
                        break;
                    }

                    GpData data = rxData.getData();

                    if(data != null && data.getValue() != null) {

                        long length = data.getLength();

                        UnsignedCharArray unsignedCharArray;

                        unsignedCharArray = UnsignedCharArray.fromPointer(data.getValue());

                        eventData = new byte[(int)length];

                        for (int i = 0; i < length; i++) {
                            eventData[i] = (byte) unsignedCharArray.get(i);
                        }

                    }

                    // An update with no payload still notifies the listener, with null data.
                    notifyData(eventData, tm);
                }

            }

            System.out.println("[ProtoClient] Left reading");

        });
    }

    /**
     * The flag is queued on readExecutor, so it only takes effect after the running loop task
     * exits and the next one starts. The native pause call runs right away on the caller's thread.
     */
    public void pause() {
        readExecutor.execute(() -> {
            paused = true;
        });
        GpClient.pause(handle);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ProtoClient && ((ProtoClient)obj).handle == handle;
    }

    @Override
    public int hashCode() {
        return handle;
    }

    /**
     * paused=false is queued before the new loop task, and the single thread runs them in that
     * order, so the new loop starts unpaused.
     */
    public void resume() {
        readExecutor.execute(() -> {
            paused = false;
        });
        startReading();
        GpClient.resume(handle);
    }

    @Override
    protected void finalize() throws Throwable {
        // The native handle is released when the collector finalizes this object; there is no
        // explicit close method.
        GpClient.destroy(handle);
        super.finalize();
    }

    private void notifyState(ProtoClient.ConnectionState state, int tm) {
        callbackExecutor.execute(() -> {

            // Read once into a local, so the null check and the call use the same listener.
            Listener listener = this.listener;

            if(listener == null) {
                return;
            }

            listener.onStateChanged(ProtoClient.this, state);

        });
    }

    public interface Listener {
        void onStateChanged(ProtoClient client, ConnectionState state);
        void onData(ProtoClient client, byte[] data, double tm);
    }

    public double getLatency() {
        return GpClient.getGlobalTime(handle);
    }

    /**
     * Removal runs on the callback thread after any completion already queued there, so a reply
     * queued before the cancel is still delivered. Replies that arrive later find no entry.
     */
    public void cancel(int requestId) {
        callbackExecutor.execute(() -> {
            synchronized (pendingRequests) {
                pendingRequests.remove(requestId);
            }
            GpClient.cancelRequest(handle, requestId);
        });
    }

    public int send(PendingRequest pendingRequest) {
        byte[] bytes = pendingRequest.payload;

        GpData data = new GpData();
        data.setLength(bytes.length);

        UnsignedCharArray unsignedCharArray = new UnsignedCharArray(bytes.length);

        for (int i = 0; i < bytes.length; i++) {
            // Each signed byte is widened to a short before it is stored in the native array.
            unsignedCharArray.set(i, (short) bytes[i]);
        }

        data.setValue(unsignedCharArray.cast());

        GpTxData txData = new GpTxData();
        txData.setData(data);

        // Registered in the same lock as the send, so a quick reply always finds its request.
        int requestId;
        synchronized (pendingRequests) {
            requestId = GpClient.send(handle, txData);
            pendingRequests.put(requestId, pendingRequest);
        }

        return requestId;
    }

    private void notifyData(byte[] data, int tm) {
        callbackExecutor.execute(() -> {

            Listener listener = this.listener;

            if(listener == null) {
                return;
            }

            listener.onData(ProtoClient.this, data, tm);

        });
    }

    /**
     * The listener is set on the callback thread, so notifications queued earlier still go to the
     * previous listener.
     */
    public void setListener(Listener listener) {
        callbackExecutor.execute(() -> this.listener = listener);
    }


    static {

        // A load failure is only printed and not rethrown, so class initialization still
        // completes.
        try {

            System.loadLibrary("gpclient");
            System.loadLibrary("gpjniclient");

            System.out.println("libgpclient loaded successfully ");
        } catch (Throwable e) {
            System.out.println("Cannot load library " + e.toString());
        }

    }
}
