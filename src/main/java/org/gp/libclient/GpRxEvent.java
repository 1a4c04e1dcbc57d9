/*
 * Wraps one event returned by GpClient.receive. Its type and connection state are native codes
 * translated through EventType and EventState, its date is a raw long, and getData exposes the
 * payload as a borrowed GpRxData.
 */
package org.gp.libclient;

public class GpRxEvent {
	protected transient boolean ownsMemory;
	private transient long nativePtr;

	protected GpRxEvent(long ptr, boolean memoryOwnedByJava) {
		ownsMemory = memoryOwnedByJava;
		nativePtr = ptr;
	}

	public synchronized void delete() {
		if (nativePtr != 0) {
			if (ownsMemory) {
				ownsMemory = false;
				libclientJNI.delete_gp_rx_event(nativePtr);
			}
			nativePtr = 0;
		}
	}

	public GpRxData getData() {
		long cPtr = libclientJNI.gp_rx_event_data_get(nativePtr, this);
		return (cPtr == 0) ? null : new GpRxData(cPtr, false);
	}

	public long getDate() {
		return libclientJNI.gp_rx_event_date_get(nativePtr, this);
	}

	public EventState getState() {
		// Throws IllegalArgumentException when the native code matches no EventState constant;
		// getType behaves the same way for EventType.
		return EventState.fromValue(libclientJNI.gp_rx_event_state_get(nativePtr, this));
	}

	public EventType getType() {
		return EventType.fromValue(libclientJNI.gp_rx_event_type_get(nativePtr, this));
	}

	protected void finalize() {
		delete();
	}
}
