/*
 * Non-owning handle to a native array of long values. It has no delete, so only
 * GpClient.deleteLongLongArray frees it.
 */
package org.gp.libclient;

public class LongLongArray {
	private transient long nativePtr;

	protected LongLongArray(long ptr, boolean memoryOwnedByJava) {
		nativePtr = ptr;
	}

	protected static long getCPtr(LongLongArray obj) {
		return (obj == null) ? 0 : obj.nativePtr;
	}
}
