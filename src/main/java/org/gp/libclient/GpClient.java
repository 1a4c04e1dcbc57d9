/*
 * Static entry points for a native client identified by an integer handle. create builds a client
 * from a GpEnvironment, send submits GpTxData, and receive polls for a GpRxEvent, while pause,
 * resume, cancelRequest and destroy act on that same handle. It also wraps allocation of the
 * native long-long array that GpEnvironment takes as supported types.
 */
package org.gp.libclient;

public class GpClient {
	public static void deleteLongLongArray(LongLongArray array) {
		libclientJNI.delete_longLongArray(LongLongArray.getCPtr(array));
	}

	public static void pause(int clientId) {
		libclientJNI.gp_client_pause(clientId);
	}

	public static void resume(int clientId) {
		libclientJNI.gp_client_resume(clientId);
	}

	public static void destroy(int clientId) {
		libclientJNI.gp_destroy(clientId);
	}

	/**
	 * A zero native pointer becomes null. The wrapper never frees the array, so release it with
	 * deleteLongLongArray.
	 */
	public static LongLongArray newLongLongArray(int count) {
		long cPtr = libclientJNI.new_longLongArray(count);
		return (cPtr == 0) ? null : new LongLongArray(cPtr, false);
	}

	public static void setLongLongArrayItem(LongLongArray array, int index, long value) {
		libclientJNI.longLongArray_setitem(LongLongArray.getCPtr(array), index, value);
	}

	public static int create(GpEnvironment environment) {
		// The environment is passed as well as its pointer, so the object stays reachable, and so
		// unfinalised, for the length of the native call.
		return libclientJNI.gp_client_create(GpEnvironment.getCPtr(environment), environment);
	}

	public static int send(int clientId, GpTxData txData) {
		return libclientJNI.gp_client_send(clientId, GpTxData.getCPtr(txData), txData);
	}

	public static GpRxEvent receive(int clientId, double timeoutMillis) {
		// A zero pointer becomes null, so check before use. The event is wrapped as not owned by
		// Java, so its delete never frees the native record.
		long cPtr = libclientJNI.gp_client_receive(clientId, timeoutMillis);
		return (cPtr == 0) ? null : new GpRxEvent(cPtr, false);
	}

	public static double getGlobalTime(int clientId) {
		return libclientJNI.gp_client_get_global_time(clientId);
	}

	public static void cancelRequest(int clientId, int requestId) {
		libclientJNI.gp_client_cancel_request(clientId, requestId);
	}
}
