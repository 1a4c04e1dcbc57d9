/*
 * Indexed access to native unsigned bytes. An array built through the constructor owns its memory,
 * while fromPointer views an existing buffer, such as GpData.getValue, without owning it. cast
 * turns the array back into a pointer for GpData.setValue. Elements travel as short because Java's
 * byte is signed and cannot hold 0 to 255.
 */
package org.gp.libclient;

public class UnsignedCharArray {
	protected transient boolean ownsMemory;
	private transient long nativePtr;

	protected UnsignedCharArray(long ptr, boolean memoryOwnedByJava) {
		ownsMemory = memoryOwnedByJava;
		nativePtr = ptr;
	}

	public short get(int index) {
		// The caller must keep index within the element count, since it reaches native code
		// unchanged.
		return (libclientJNI.UnsignedCharArray_getitem(nativePtr, this, index));
	}

	public synchronized void delete() {
		if (nativePtr != 0) {
			if (ownsMemory) {
				ownsMemory = false;
				libclientJNI.delete_UnsignedCharArray(nativePtr);
			}
			nativePtr = 0;
		}
	}

	protected void finalize() {
		delete();
	}

	public void set(int index, short value) {
		// value is expected in 0 to 255, the unsigned-byte range.
		libclientJNI.UnsignedCharArray_setitem(nativePtr, this, index, value);
	}

	public UnsignedCharPointer cast() {
		long cPtr = libclientJNI.UnsignedCharArray_cast(nativePtr, this);
		return (cPtr == 0) ? null : new UnsignedCharPointer(cPtr, false);
	}

	public UnsignedCharArray(int nelements) {
		this(libclientJNI.new_UnsignedCharArray(nelements), true);
	}

	public static UnsignedCharArray fromPointer(UnsignedCharPointer t) {
		// A null pointer is passed as 0. The result does not own the memory, so deleting it frees
		// nothing.
		long cPtr = libclientJNI.UnsignedCharArray_frompointer(UnsignedCharPointer.getCPtr(t));
		return (cPtr == 0) ? null : new UnsignedCharArray(cPtr, false);
	}
}
