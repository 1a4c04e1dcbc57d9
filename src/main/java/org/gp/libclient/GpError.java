/*
 * Read-only view of a native error record holding a numeric code and a description. Instances from
 * GpRxData.getError do not own the record, so delete only detaches the pointer.
 */
package org.gp.libclient;

public class GpError {
	protected transient boolean ownsMemory;
	private transient long nativePtr;

	protected GpError(long ptr, boolean memoryOwnedByJava) {
		ownsMemory = memoryOwnedByJava;
		nativePtr = ptr;
	}

	public synchronized void delete() {
		if (nativePtr != 0) {
			if (ownsMemory) {
				ownsMemory = false;
				libclientJNI.delete_gp_error(nativePtr);
			}
			nativePtr = 0;
		}
	}

	public int getCode() {
		return libclientJNI.gp_error_code_get(nativePtr, this);
	}

	public String getDescription() {
		return libclientJNI.gp_error_desc_get(nativePtr, this);
	}

	protected void finalize() {
		delete();
	}
}
