/*
 * Wraps the payload of a received event: a request id, a data buffer and an error. Each part comes
 * back as a borrowed wrapper, or as null when its native pointer is 0.
 */
package org.gp.libclient;

public class GpRxData {
	protected transient boolean ownsMemory;
	private transient long nativePtr;

	protected GpRxData(long ptr, boolean memoryOwnedByJava) {
		ownsMemory = memoryOwnedByJava;
		nativePtr = ptr;
	}

	public synchronized void delete() {
		if (nativePtr != 0) {
			if (ownsMemory) {
				ownsMemory = false;
				libclientJNI.delete_gp_rx_data(nativePtr);
			}
			nativePtr = 0;
		}
	}

	public GpData getData() {
		// Each call builds a fresh, non-owning wrapper over the same native memory, so none of
		// them frees it.
		long cPtr = libclientJNI.gp_rx_data_data_get(nativePtr, this);
		return (cPtr == 0) ? null : new GpData(cPtr, false);
	}

	public GpError getError() {
		long cPtr = libclientJNI.gp_rx_data_error_get(nativePtr, this);
		return (cPtr == 0) ? null : new GpError(cPtr, false);
	}

	public int getId() {
		return libclientJNI.gp_rx_data_id_get(nativePtr, this);
	}

	protected void finalize() {
		delete();
	}
}
