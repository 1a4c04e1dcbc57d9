/*
 * Native outgoing-message record that Java allocates and owns. setData attaches a GpData buffer,
 * and GpClient.send submits the record under a client handle.
 */
package org.gp.libclient;

public class GpTxData {
	protected transient boolean ownsMemory;
	private transient long nativePtr;

	protected GpTxData(long ptr, boolean memoryOwnedByJava) {
		ownsMemory = memoryOwnedByJava;
		nativePtr = ptr;
	}

	protected static long getCPtr(GpTxData obj) {
		return (obj == null) ? 0 : obj.nativePtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (nativePtr != 0) {
			if (ownsMemory) {
				ownsMemory = false;
				libclientJNI.delete_gp_tx_data(nativePtr);
			}
			nativePtr = 0;
		}
	}

	public GpTxData() {
		this(libclientJNI.new_gp_tx_data(), true);
	}

	public void setData(GpData data) {
		// Stores the buffer's native address, with 0 for null data. The GpData object is passed
		// too, so it stays reachable during the call.
		libclientJNI.gp_tx_data_data_set(nativePtr, this, GpData.getCPtr(data), data);
	}
}
