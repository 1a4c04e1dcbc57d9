/*
 * Stand-in for the native libraries libgpclient.so and libgpjniclient.so behind
 * org.gp.libclient.libclientJNI, which are not available. Registered in robolectric.properties.
 */
package org.gp.libclient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.gp.libclient.stub.Frame;
import org.gp.libclient.stub.StubClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native objects are Java objects in a table under handle numbers standing for their addresses:
 * the environment (field name to value), long long and unsigned char arrays (long[], byte[]),
 * and the gp_data, gp_tx_data, gp_rx_event, gp_rx_data and gp_error structs. An unsigned char
 * pointer is the handle of its array. Each client is a StubClient, which carries requests (record
 * bytes) to the server named by the environment's host and port and brings back replies, errors,
 * updates and connection states. Wire format, each frame big-endian:
 * {@code int32 kind | int64 id | int32 length | bytes}, with kinds HELLO, REQUEST, CANCEL,
 * RESPONSE, ERROR (bytes: int32 code, UTF-8 text) and UPDATE, as described in Frame.
 * An event and its parts stay valid until the client's next receive.
 */
@Implements(libclientJNI.class)
public class ShadowLibclientJNI {

    /**
     * Event type codes and connection state codes handed out by the *_get methods below. RESPONSE
     * and CONNECTING are both 0, so a type must be compared only with types and a state only with
     * states.
     */
    private static final int RESPONSE = 0, UPDATE = 1, PROTO_STATE = 2, CONNECTING = 0, CONNECTED = 1;

    /**
     * Handles start at 1, so 0 never names an object. Receive returns 0 for "no event", and unset
     * handle fields such as rx.error or rx.data stay 0, meaning absent.
     */
    private static final AtomicLong nextHandle = new AtomicLong(1);
    /**
     * Client ids also start at 1 and are never reused, so an id that gp_destroy has removed stays
     * unknown.
     */
    private static final AtomicInteger nextClient = new AtomicInteger(1);
    /**
     * One table for every client and thread. The concurrent map lets allocations and frees run
     * from different threads without further locking.
     */
    private static final Map<Long, Object> heap = new ConcurrentHashMap<>();
    /**
     * Maps each client id to its Client. gp_destroy removes the entry, and receive checks for a
     * missing one and returns 0.
     */
    private static final Map<Integer, Client> clients = new ConcurrentHashMap<>();

    /**
     * Data mirrors gp_data: length is a byte count and value is the handle of a byte[]. TxData
     * holds the handle of a Data.
     */
    static final class Data { long length, value; }
    static final class TxData { long data; }
    /**
     * type is RESPONSE, UPDATE or PROTO_STATE. state is set only for PROTO_STATE. data is the
     * handle of an RxData and stays 0 for state events.
     */
    static final class RxEvent { int type, state; long date, data; }
    /**
     * For a received frame, exactly one of data and error is non-zero: error for ERROR frames,
     * data for all others.
     */
    static final class RxData { int id; long data, error; }
    static final class ErrorInfo { int code; String desc; }

    /**
     * Pairs a client's StubClient with the handles of the event receive last returned.
     */
    static final class Client {
        final StubClient stub;
        /** Handles of the last event and its parts, freed by the next receive. */
        final List<Long> lastEvent = new ArrayList<>();

        Client(StubClient stub) {
            this.stub = stub;
        }
    }

    /**
     * The counter only grows, so a handle is never reused. After a free, a stale handle looks up
     * null instead of some newer object.
     */
    private static long alloc(Object object) {
        long handle = nextHandle.getAndIncrement();
        heap.put(handle, object);
        return handle;
    }

    /**
     * The cast is unchecked. A handle of the wrong kind fails with ClassCastException where the
     * caller uses the result, and a freed handle yields null.
     */
    @SuppressWarnings("unchecked")
    private static <T> T at(long handle) {
        return (T) heap.get(handle);
    }

    /**
     * Values keep their Java type: String, Integer, or a Long array handle for supported_types.
     * gp_client_create turns them all into strings.
     */
    private static void setField(long envPtr, String name, Object value) {
        ShadowLibclientJNI.<Map<String, Object>>at(envPtr).put(name, value);
    }

    // environment

    @Implementation
    public static long new_gp_environment() {
        // LinkedHashMap keeps the fields in the order they were set, and gp_client_create passes
        // them on in that order.
        return alloc(new LinkedHashMap<String, Object>());
    }

    @Implementation
    public static void delete_gp_environment(long ptr) {
        // Frees only the map. A supported_types array has its own handle and is freed through
        // delete_longLongArray.
        heap.remove(ptr);
    }

    @Implementation
    public static void gp_environment_host_set(long ptr, GpEnvironment env, String host) {
        setField(ptr, "host", host);
    }

    @Implementation
    public static void gp_environment_port_set(long ptr, GpEnvironment env, int port) {
        setField(ptr, "port", port);
    }

    @Implementation
    public static void gp_environment_secure_set(long ptr, GpEnvironment env, int secure) {
        setField(ptr, "secure", secure);
    }

    @Implementation
    public static void gp_environment_disable_updates_set(long ptr, GpEnvironment env, int value) {
        setField(ptr, "disable_updates", value);
    }

    @Implementation
    public static void gp_environment_layer_set(long ptr, GpEnvironment env, int layer) {
        setField(ptr, "layer", layer);
    }

    @Implementation
    public static void gp_environment_encryption_password_set(long ptr, GpEnvironment env, String value) {
        setField(ptr, "encryption_password", value);
    }

    @Implementation
    public static void gp_environment_lang_code_set(long ptr, GpEnvironment env, String value) {
        setField(ptr, "lang_code", value);
    }

    @Implementation
    public static void gp_environment_system_version_set(long ptr, GpEnvironment env, String value) {
        setField(ptr, "system_version", value);
    }

    @Implementation
    public static void gp_environment_device_model_set(long ptr, GpEnvironment env, String value) {
        setField(ptr, "device_model", value);
    }

    @Implementation
    public static void gp_environment_documents_folder_set(long ptr, GpEnvironment env, String value) {
        setField(ptr, "documents_folder", value);
    }

    @Implementation
    public static void gp_environment_supported_types_count_set(long ptr, GpEnvironment env, int count) {
        setField(ptr, "supported_types_count", count);
    }

    @Implementation
    public static void gp_environment_api_id_set(long ptr, GpEnvironment env, int apiId) {
        setField(ptr, "api_id", apiId);
    }

    @Implementation
    public static void gp_environment_app_version_set(long ptr, GpEnvironment env, String value) {
        setField(ptr, "app_version", value);
    }

    /** Keeps the pointer, as the C struct does; create reads the array. */
    @Implementation
    public static void gp_environment_supported_types_set(long ptr, GpEnvironment env, long arrayPtr) {
        setField(ptr, "supported_types", arrayPtr);
    }

    // long long arrays

    @Implementation
    public static long new_longLongArray(int size) {
        // Items read 0 until they are set.
        return alloc(new long[size]);
    }

    @Implementation
    public static void longLongArray_setitem(long ptr, int index, long value) {
        // An index outside the array throws ArrayIndexOutOfBoundsException instead of writing
        // beyond it.
        ShadowLibclientJNI.<long[]>at(ptr)[index] = value;
    }

    @Implementation
    public static void delete_longLongArray(long ptr) {
        heap.remove(ptr);
    }

    // unsigned char arrays

    @Implementation
    public static long new_UnsignedCharArray(int size) {
        // Backed by a signed Java byte[]; getitem and setitem convert to and from the 0..255
        // range.
        return alloc(new byte[size]);
    }

    @Implementation
    public static void delete_UnsignedCharArray(long ptr) {
        heap.remove(ptr);
    }

    @Implementation
    public static short UnsignedCharArray_getitem(long ptr, UnsignedCharArray array, int index) {
        // Masking with 0xFF turns the signed byte back into 0..255. For example, a stored byte of
        // -1 reads as 255.
        return (short) (ShadowLibclientJNI.<byte[]>at(ptr)[index] & 0xFF);
    }

    /** Stores the low 8 bits, as the C cast to unsigned char does. */
    @Implementation
    public static void UnsignedCharArray_setitem(long ptr, UnsignedCharArray array, int index, short value) {
        // For example, 300 is stored as 44, and 255 is stored as byte -1 and reads back as 255.
        ShadowLibclientJNI.<byte[]>at(ptr)[index] = (byte) value;
    }

    @Implementation
    public static long UnsignedCharArray_cast(long ptr, UnsignedCharArray array) {
        // A pointer to the array and the array are the same handle, so both conversions return
        // their argument unchanged.
        return ptr;
    }

    @Implementation
    public static long UnsignedCharArray_frompointer(long ptr) {
        return ptr;
    }

    // data structs

    @Implementation
    public static long new_gp_data() {
        return alloc(new Data());
    }

    @Implementation
    public static void delete_gp_data(long ptr) {
        heap.remove(ptr);
    }

    @Implementation
    public static void gp_data_length_set(long ptr, GpData data, long length) {
        // gp_client_send copies only this many bytes of the array named by value, so the length
        // must be set along with the value.
        ShadowLibclientJNI.<Data>at(ptr).length = length;
    }

    @Implementation
    public static void gp_data_value_set(long ptr, GpData data, long valuePtr) {
        ShadowLibclientJNI.<Data>at(ptr).value = valuePtr;
    }

    @Implementation
    public static long gp_data_length_get(long ptr, GpData data) {
        return ShadowLibclientJNI.<Data>at(ptr).length;
    }

    @Implementation
    public static long gp_data_value_get(long ptr, GpData data) {
        return ShadowLibclientJNI.<Data>at(ptr).value;
    }

    @Implementation
    public static long new_gp_tx_data() {
        return alloc(new TxData());
    }

    @Implementation
    public static void delete_gp_tx_data(long ptr) {
        heap.remove(ptr);
    }

    @Implementation
    public static void gp_tx_data_data_set(long ptr, GpTxData tx, long dataPtr, GpData data) {
        // Only the handle is kept. The Data and its byte array must still exist when
        // gp_client_send runs.
        ShadowLibclientJNI.<TxData>at(ptr).data = dataPtr;
    }

    // received events

    @Implementation
    public static int RESPONSE_get() {
        return RESPONSE;
    }

    @Implementation
    public static int UPDATE_get() {
        return UPDATE;
    }

    @Implementation
    public static int PROTO_STATE_get() {
        return PROTO_STATE;
    }

    @Implementation
    public static int CONNECTING_get() {
        return CONNECTING;
    }

    @Implementation
    public static int CONNECTED_get() {
        return CONNECTED;
    }

    @Implementation
    public static int gp_rx_event_type_get(long ptr, GpRxEvent event) {
        // These getters read parts that receive frees on its next call for the same client. After
        // that, the lookup returns null.
        return ShadowLibclientJNI.<RxEvent>at(ptr).type;
    }

    @Implementation
    public static int gp_rx_event_state_get(long ptr, GpRxEvent event) {
        return ShadowLibclientJNI.<RxEvent>at(ptr).state;
    }

    @Implementation
    public static long gp_rx_event_date_get(long ptr, GpRxEvent event) {
        return ShadowLibclientJNI.<RxEvent>at(ptr).date;
    }

    @Implementation
    public static long gp_rx_event_data_get(long ptr, GpRxEvent event) {
        return ShadowLibclientJNI.<RxEvent>at(ptr).data;
    }

    @Implementation
    public static int gp_rx_data_id_get(long ptr, GpRxData data) {
        return ShadowLibclientJNI.<RxData>at(ptr).id;
    }

    @Implementation
    public static long gp_rx_data_data_get(long ptr, GpRxData data) {
        return ShadowLibclientJNI.<RxData>at(ptr).data;
    }

    @Implementation
    public static long gp_rx_data_error_get(long ptr, GpRxData data) {
        return ShadowLibclientJNI.<RxData>at(ptr).error;
    }

    @Implementation
    public static int gp_error_code_get(long ptr, GpError error) {
        return ShadowLibclientJNI.<ErrorInfo>at(ptr).code;
    }

    @Implementation
    public static String gp_error_desc_get(long ptr, GpError error) {
        return ShadowLibclientJNI.<ErrorInfo>at(ptr).desc;
    }

    // clients

    /** Copies every environment field, so the environment may be freed afterwards. */
    @Implementation
    public static int gp_client_create(long envPtr, GpEnvironment environment) {
        Map<String, String> fields = new LinkedHashMap<>();
        // supported_types holds a long[] handle, so its items are joined with commas, e.g. {3, 7}
        // becomes "3,7". Every other value goes through String.valueOf, so port 443 becomes "443".
        ShadowLibclientJNI.<Map<String, Object>>at(envPtr).forEach((name, value) -> fields.put(name,
                name.equals("supported_types") ? Arrays.stream(ShadowLibclientJNI.<long[]>at((Long) value))
                        .mapToObj(Long::toString).collect(Collectors.joining(",")) : String.valueOf(value)));
        int id = nextClient.getAndIncrement();
        clients.put(id, new Client(new StubClient(fields)));
        return id;
    }

    /** Copies the payload; the Java wrappers may free it as soon as this returns. */
    @Implementation
    public static int gp_client_send(int clientId, long txPtr, GpTxData txData) {
        // Follows tx to its Data and then to the byte array the Data names.
        Data data = at(ShadowLibclientJNI.<TxData>at(txPtr).data);
        // copyOf takes the first data.length bytes, e.g. 4 of a 10-byte array, and pads with zeros
        // if length exceeds the array. StubClient's result is returned unchanged.
        byte[] bytes = Arrays.copyOf(ShadowLibclientJNI.<byte[]>at(data.value), (int) data.length);
        return clients.get(clientId).stub.send(bytes);
    }

    /** Waits up to timeoutMillis (forever when negative); 0 on timeout, pause or destroy. */
    @Implementation
    public static long gp_client_receive(int clientId, double timeoutMillis) {
        Client client = clients.get(clientId);
        if (client == null) {
            return 0;
        }
        // The previous event's handles are freed before waiting, so a caller must be done reading
        // an event before it calls receive again on that client.
        client.lastEvent.forEach(heap::remove);
        client.lastEvent.clear();
        StubClient.Event received;
        try {
            received = client.stub.receive(timeoutMillis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so the calling
            // thread can still see it.
            Thread.currentThread().interrupt();
            return 0;
        }
        if (received == null) {
            return 0;
        }
        RxEvent event = new RxEvent();
        event.date = received.date;
        Frame frame = received.frame;
        // A received item without a frame reports a connection change, not a message.
        if (frame == null) {
            event.type = PROTO_STATE;
            event.state = received.connected ? CONNECTED : CONNECTING;
        } else {
            // ERROR frames are also reported as RESPONSE. The reader tells them apart by a
            // non-zero rx.error.
            event.type = frame.kind == Frame.UPDATE ? UPDATE : RESPONSE;
            RxData rx = new RxData();
            // The frame id is int64 on the wire but is narrowed to int here. Only its low 32 bits
            // survive.
            rx.id = (int) frame.id;
            if (frame.kind == Frame.ERROR) {
                ErrorInfo error = new ErrorInfo();
                error.code = frame.errorCode();
                error.desc = frame.errorText();
                // On an error, rx.data stays 0.
                rx.error = keep(client, error);
            } else {
                Data data = new Data();
                // value refers to the frame's own byte array, registered as a part of this event.
                data.length = frame.bytes.length;
                data.value = keep(client, frame.bytes);
                rx.data = keep(client, data);
            }
            event.data = keep(client, rx);
        }
        // The event is registered last, after all its parts. keep puts every part on lastEvent, so
        // the next receive frees the whole event.
        return keep(client, event);
    }

    /**
     * Allocates like alloc, but also ties the handle to the client's current event.
     */
    private static long keep(Client client, Object part) {
        long handle = alloc(part);
        client.lastEvent.add(handle);
        return handle;
    }

    @Implementation
    public static void gp_client_cancel_request(int clientId, int requestId) {
        clients.get(clientId).stub.cancel(requestId);
    }

    @Implementation
    public static void gp_client_pause(int clientId) {
        clients.get(clientId).stub.pause();
    }

    @Implementation
    public static void gp_client_resume(int clientId) {
        clients.get(clientId).stub.resume();
    }

    @Implementation
    public static double gp_client_get_global_time(int clientId) {
        return clients.get(clientId).stub.globalTime();
    }

    @Implementation
    public static void gp_destroy(int clientId) {
        // Removing the entry first makes later receive calls for this id return 0. Destroying an
        // unknown or already destroyed id does nothing.
        Client client = clients.remove(clientId);
        if (client != null) {
            client.stub.destroy();
        }
    }
}
