/*
 * Opaque, non-owning handle to a native unsigned-byte pointer, used to move buffers between GpData
 * and UnsignedCharArray. getCPtr maps null to 0.
 */
package org.gp.libclient;

public class UnsignedCharPointer {
	private transient long nativePtr;

	protected UnsignedCharPointer(long ptr, boolean memoryOwnedByJava) {
		nativePtr = ptr;
	}

	protected static long getCPtr(UnsignedCharPointer obj) {
		return (obj == null) ? 0 : obj.nativePtr;
	}
}
