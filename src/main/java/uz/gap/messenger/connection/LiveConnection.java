/*
 * Wraps one ProtoClient and publishes its connection status as LiveData. The constructor builds
 * the client with this instance as its listener; state callbacks flip the connected flag through
 * two small listener objects, each of which then posts a fresh ConnectionStatus. The client is
 * resumed while the LiveData has active observers, or through startClient, and paused by
 * onInactive or stopClient. Requests go out through sendRequest and can be cancelled with the int
 * it returns to cancelRequest, while incoming updates are decoded into Messages.Envelope and
 * handed to the listener set with setUpdateListener.
 */
package uz.gap.messenger.connection;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;

import app.client.ClientConfig;
import app.client.PendingRequest;
import app.client.ProtoClient;

import codec.frame.Messages;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import uz.gap.messenger.GapApplication;

public class LiveConnection extends LiveData<LiveConnection.ConnectionStatus> implements LifecycleObserver, ProtoClient.Listener {
    /**
     * Starts true, so isConnected reports true until the client first reports CONNECTING.
     */
    private final AtomicBoolean connected = new AtomicBoolean(true);
    /**
     * Runs on a CONNECTING state change: clears the flag, then posts a new status.
     */
    private final LiveConnection.ConnectingListener connectingCallback = () -> {
        connected.getAndSet(false);
        notifyStatus();
    };
    /**
     * Both callbacks set the flag before posting, so the posted status already reflects the new
     * state.
     */
    private final LiveConnection.ConnectedListener connectedCallback = () -> {
        connected.getAndSet(true);
        notifyStatus();
    };
    private ProtoClient client;
    private final AtomicBoolean networkAvailable = new AtomicBoolean(true);
    private LiveConnection.UpdateListener updateListener;

    interface ConnectedListener {
        void onConnected();
    }

    interface ConnectingListener {
        void onConnecting();
    }

    /**
     * Snapshot of both flags at one moment, created in notifyStatus.
     */
    public static class ConnectionStatus {
        private final boolean connected;
        private final boolean networkAvailable;

        public boolean isConnected() {
            return this.connected;
        }

        public boolean isNetworkAvailable() {
            return this.networkAvailable;
        }

        @Override
        public String toString() {
            String sb;
            StringBuilder sb2 = new StringBuilder();
            sb2.append("ConnectionStatus {");
            // E.g. connected false and network false print "ConnectionStatus {Disconnected,
            // Waiting for the network}".
            if (this.connected) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("Connected, ");
                sb3.append(this.networkAvailable ? "NetworkAvailable" : "Waiting for the network");
                sb = sb3.toString();
            } else {
                StringBuilder sb4 = new StringBuilder();
                sb4.append("Disconnected, ");
                sb4.append(this.networkAvailable ? "NetworkAvailable" : "Waiting for the network");
                sb = sb4.toString();
            }
            sb2.append(sb);
            sb2.append("}");
            return sb2.toString();
        }

        private ConnectionStatus(boolean z, boolean z2) {
            this.connected = z;
            this.networkAvailable = z2;
        }
    }

    /**
     * Declaration order matters: PrioritizedRequest.compareTo ranks later constants first, so
     * SERVICE comes before OTHERS.
     */
    public enum RequestPriority {
        OTHERS,
        DOWNLOAD,
        UPLOAD,
        STATUS,
        MESSAGES,
        SERVICE
    }

    public LiveConnection(Context context, int i, ConnectionSettings updateHandler) {
        // Takes the proto password from the running GapApplication, so that instance must exist
        // before this constructor runs.
        this(context, i, updateHandler, GapApplication.Companion.getInstance().getProtoPassword());
    }

    /**
     * Another client of the same session (e.g. for file transfers), with the server settings read
     * from the app's preferences.
     */
    public LiveConnection(Context context, int i, String protoPassword) {
        this(context, i, new ConnectionSettings(context), protoPassword);
    }

    private LiveConnection(Context context, int i, ConnectionSettings updateHandler, String protoPassword) {
        context.getApplicationContext();
        // Only constructs the client; resume is called later by onActive or startClient.
        this.client = createClient(updateHandler, protoPassword);
    }

    interface UpdateListener {
        void onUpdate(Messages.Envelope envelope);
    }

    public interface ReceiveListener {
        void onReceive(byte[] bArr, double d);
    }

    public interface ProgressListener {
        void onProgress(int i, String str, double d);
    }

    private class PrioritizedRequest extends PendingRequest implements Comparable<PrioritizedRequest> {
        final RequestPriority priority;

        @Override // java.lang.Comparable
        public int compareTo(PrioritizedRequest prioritizedRequest) {
            // Arguments are reversed: enum compareTo gives the ordinal difference, so this=OTHERS
            // (0) against SERVICE (5) returns 5 and OTHERS sorts after SERVICE.
            return prioritizedRequest.priority.compareTo(this.priority);
        }

        public PrioritizedRequest(byte[] bArr) {
            super(bArr);
            // The only constructor fixes OTHERS, so two requests built here compare as 0.
            this.priority = LiveConnection.RequestPriority.OTHERS;
        }
    }

    private ProtoClient createClient(ConnectionSettings updateHandler, String protoPassword) {
        // Host, app version, locale, device id and client id come from the settings object, the
        // keychain path from the application, and Messages.typeIds is passed through to the
        // client.
        ClientConfig clientConfig = new ClientConfig(updateHandler.getHost(), 0, false, protoPassword, updateHandler.getAppVersion(), updateHandler.getLocale(), updateHandler.getDeviceId(), updateHandler.getClientId(), GapApplication.Companion.getInstance().getKeychainPath(), Messages.typeIds);
        ProtoClient protoClient = new ProtoClient(clientConfig);
        // Registering this instance routes the client's onData and onStateChanged callbacks back
        // here.
        protoClient.setListener(this);
        return protoClient;
    }

    /**
     * postValue hands the value to the main thread and may be called from any thread; several
     * calls before it runs deliver only the last status.
     */
    private void notifyStatus() {
        // Publishes the current status to the observers.
        postValue(new ConnectionStatus(this.connected.get(), this.networkAvailable.get()));
    }

    @Override // androidx.lifecycle.LiveData
    protected void onActive() {
        super.onActive();
        // LiveData calls this when the first observer becomes active, so the client runs while
        // anyone observes the status.
        this.client.resume();
    }

    @Override // androidx.lifecycle.LiveData
    protected void onInactive() {
        super.onInactive();
        // Called when the last active observer goes away; this also pauses a client started with
        // startClient, since both paths drive the same client.
        this.client.pause();
    }

    /**
     * Does nothing. The client is driven by onActive and onInactive, startClient and stopClient, not by the
     * observed lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
    }

    /**
     * Also empty; ON_PAUSE leaves the client running.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
    }

    public Double getPing() {
        return this.client.getLatency();
    }

    public void clearUpdateListener() {
        this.updateListener = null;
    }

    /**
     * Same effect as onActive, but independent of observers.
     */
    public void startClient() {
        this.client.resume();
    }

    public void stopClient() {
        this.client.pause();
    }

    public boolean isConnected() {
        return this.connected.get();
    }

    public int sendRequest(byte[] bArr, ReceiveListener receiveListener, ProgressListener progressListener) {
        PrioritizedRequest prioritizedRequest = new PrioritizedRequest(bArr);
        // Response data goes to receiveListener.onReceive; the client's error callback is routed
        // to progressListener.onProgress.
        prioritizedRequest.dataListener = receiveListener::onReceive;
        prioritizedRequest.errorListener = progressListener::onProgress;
        // Returns the value from client.send; cancelRequest passes its argument straight to
        // client.cancel.
        return this.client.send(prioritizedRequest);
    }

    public void cancelRequest(int i) {
        this.client.cancel(i);
    }

    public void setUpdateListener(UpdateListener updateListener2) {
        this.updateListener = updateListener2;
    }

    @Override
    public void onData(ProtoClient protoClient, byte[] bArr, double d) {
        // An update without payload arrives as null; it is logged and dropped like one that fails to decode.
        timber.log.Timber.d("OnClientReceive Update %s", bArr == null ? null : Integer.valueOf(bArr.length));
        try {
            Messages.Envelope envelope = Messages.Envelope.parse(ByteBuffer.wrap(bArr));
            // If no update listener is set, this throws and the catch below logs it like a decode
            // failure, dropping the update.
            this.updateListener.onUpdate(envelope);
        } catch (Throwable th) {
            timber.log.Timber.e("Cannot decode received updates: " + (bArr == null ? null : bArr.length) + ' ' + th);
        }
    }

    @Override
    public void onStateChanged(ProtoClient protoClient, ProtoClient.ConnectionState connectionState) {
        // Callbacks from any other client instance are ignored.
        if (protoClient == this.client) {
            timber.log.Timber.d("OnClientChangeState: %s", connectionState.toString());
            // Only CONNECTING and CONNECTED change the flag; every other state is logged and
            // otherwise ignored.
            if (connectionState == ProtoClient.ConnectionState.CONNECTING) {
                this.connectingCallback.onConnecting();
            } else if (connectionState == ProtoClient.ConnectionState.CONNECTED) {
                this.connectedCallback.onConnected();
            }
        }
    }
}
