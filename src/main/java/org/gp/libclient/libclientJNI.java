/*
 * Declares the native entry points all the wrapper classes call. The library implementing them
 * must be loaded before any method here, or the EventState and EventType constants, is first used;
 * otherwise the JVM throws UnsatisfiedLinkError. Record functions follow one pattern: new_ returns
 * an address, delete_ frees it, and field getters and setters take the record's address plus its
 * Java wrapper, which keeps the wrapper reachable while native code runs. Client functions instead
 * take the integer handle returned by gp_client_create.
 */
package org.gp.libclient;

public class libclientJNI {
	public final static native void delete_gp_tx_data(long nativePtr);

	public final static native long new_gp_tx_data();

	/**
	 * Despite their names, envPtr and other carry the GpData address and the GpTxData wrapper, as
	 * GpTxData.setData passes them.
	 */
	public final static native void gp_tx_data_data_set(long nativePtr, GpTxData other, long envPtr, GpData data);

	public final static native void delete_longLongArray(long nativePtr);

	public final static native void gp_client_pause(int clientId);

	public final static native void gp_client_resume(int clientId);

	public final static native void gp_destroy(int clientId);

	/**
	 * A 0 result becomes null in GpClient.newLongLongArray.
	 */
	public final static native long new_longLongArray(int size);

	public final static native void longLongArray_setitem(long nativePtr, int index, long value);

	public final static native int gp_client_create(long envPtr, GpEnvironment environment);

	public final static native int gp_client_send(int clientId, long txPtr, GpTxData txData);

	/**
	 * Returns an event address or 0. The Java side wraps a non-zero address without taking
	 * ownership.
	 */
	public final static native long gp_client_receive(int clientId, double timeoutMillis);

	public final static native double gp_client_get_global_time(int clientId);

	public final static native void gp_client_cancel_request(int clientId, int requestId);

	public final static native void delete_gp_environment(long nativePtr);

	public final static native long new_gp_environment();

	public final static native void gp_environment_disable_updates_set(long nativePtr, GpEnvironment environment, int disableUpdates);

	public final static native void gp_environment_layer_set(long nativePtr, GpEnvironment environment, int layer);

	public final static native void gp_environment_encryption_password_set(long nativePtr, GpEnvironment environment, String password);

	public final static native void gp_environment_lang_code_set(long nativePtr, GpEnvironment environment, String langCode);

	public final static native void gp_environment_system_version_set(long nativePtr, GpEnvironment environment, String systemVersion);

	public final static native void gp_environment_device_model_set(long nativePtr, GpEnvironment environment, String deviceModel);

	public final static native void gp_environment_documents_folder_set(long nativePtr, GpEnvironment environment, String documentsFolder);

	public final static native void gp_environment_supported_types_count_set(long nativePtr, GpEnvironment environment, int count);

	public final static native void gp_environment_host_set(long nativePtr, GpEnvironment environment, String host);

	public final static native void gp_environment_port_set(long nativePtr, GpEnvironment environment, int port);

	public final static native void gp_environment_secure_set(long nativePtr, GpEnvironment environment, int secure);

	public final static native void gp_environment_api_id_set(long nativePtr, GpEnvironment environment, int apiId);

	public final static native void gp_environment_app_version_set(long nativePtr, GpEnvironment environment, String appVersion);

	/**
	 * Receives only an address; the element count travels separately through
	 * gp_environment_supported_types_count_set.
	 */
	public final static native void gp_environment_supported_types_set(long nativePtr, GpEnvironment environment, long longLongArrayPtr);

	public final static native long new_UnsignedCharArray(int size);

	public final static native void delete_UnsignedCharArray(long nativePtr);

	/**
	 * Unsigned chars come back as short so that values 128 to 255 stay positive.
	 */
	public final static native short UnsignedCharArray_getitem(long nativePtr, UnsignedCharArray array, int index);

	public final static native void UnsignedCharArray_setitem(long nativePtr, UnsignedCharArray array, int index, short value);

	public final static native long UnsignedCharArray_cast(long nativePtr, UnsignedCharArray array);

	/**
	 * Takes a raw byte address, such as the one from gp_data_value_get, and returns an address
	 * that UnsignedCharArray wraps as a non-owning view.
	 */
	public final static native long UnsignedCharArray_frompointer(long nativePtr);

	public final static native void delete_gp_rx_event(long nativePtr);

	public final static native long gp_rx_event_data_get(long nativePtr, GpRxEvent event);

	public final static native long gp_rx_event_date_get(long nativePtr, GpRxEvent event);

	public final static native int gp_rx_event_state_get(long nativePtr, GpRxEvent event);

	public final static native int gp_rx_event_type_get(long nativePtr, GpRxEvent event);

	/**
	 * Each of these constant getters runs once, while EventState or EventType initialises, to give
	 * the constants their native values.
	 */
	public final static native int CONNECTING_get();

	public final static native int CONNECTED_get();

	public final static native int RESPONSE_get();

	public final static native int UPDATE_get();

	public final static native int PROTO_STATE_get();

	public final static native void delete_gp_rx_data(long nativePtr);

	/**
	 * Like the other getters that return addresses, a 0 here is turned into null by the Java
	 * wrapper.
	 */
	public final static native long gp_rx_data_data_get(long nativePtr, GpRxData data);

	public final static native long gp_rx_data_error_get(long nativePtr, GpRxData data);

	public final static native int gp_rx_data_id_get(long nativePtr, GpRxData data);

	public final static native void delete_gp_error(long nativePtr);

	public final static native int gp_error_code_get(long nativePtr, GpError error);

	public final static native String gp_error_desc_get(long nativePtr, GpError error);

	public final static native void delete_gp_data(long nativePtr);

	public final static native long new_gp_data();

	public final static native void gp_data_length_set(long nativePtr, GpData data, long length);

	/**
	 * valuePtr is an UnsignedCharPointer address, 0 when setValue receives null.
	 */
	public final static native void gp_data_value_set(long nativePtr, GpData data, long valuePtr);

	public final static native long gp_data_length_get(long nativePtr, GpData data);

	public final static native long gp_data_value_get(long nativePtr, GpData data);
}
