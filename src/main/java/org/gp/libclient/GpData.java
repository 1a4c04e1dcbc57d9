/*
 * Wraps a native record that pairs a length with a byte pointer. Java owns the record when it
 * builds it through the public constructor; GpRxData.getData hands out borrowed views.
 * GpTxData.setData attaches the record for sending.
 */
package org.gp.libclient;

public class GpData {
	protected transient boolean ownsMemory;
	private transient long nativePtr;

	protected GpData(long ptr, boolean memoryOwnedByJava) {
		ownsMemory = memoryOwnedByJava;
		nativePtr = ptr;
	}

	protected static long getCPtr(GpData obj) {
		return (obj == null) ? 0 : obj.nativePtr;
	}

	public long getLength() {
		return libclientJNI.gp_data_length_get(nativePtr, this);
	}

	public UnsignedCharPointer getValue() {
		long cPtr = libclientJNI.gp_data_value_get(nativePtr, this);
		// Returns null for a zero pointer. The bytes are not owned by the wrapper, and
		// UnsignedCharArray.fromPointer gives indexed access to them.
		return (cPtr == 0) ? null : new UnsignedCharPointer(cPtr, false);
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		// Idempotent and synchronized with finalize. ownsMemory is cleared before the native free
		// so a second call cannot free twice, and nativePtr is zeroed even for borrowed memory so
		// later calls pass 0.
		if (nativePtr != 0) {
			if (ownsMemory) {
				ownsMemory = false;
				libclientJNI.delete_gp_data(nativePtr);
			}
			nativePtr = 0;
		}
	}

	public GpData() {
		this(libclientJNI.new_gp_data(), true);
	}

	public void setLength(long length) {
		libclientJNI.gp_data_length_set(nativePtr, this, length);
	}

	public void setValue(UnsignedCharPointer value) {
		libclientJNI.gp_data_value_set(nativePtr, this, UnsignedCharPointer.getCPtr(value));
	}
}
