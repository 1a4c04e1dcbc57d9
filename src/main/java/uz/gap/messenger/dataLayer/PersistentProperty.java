/*
 * Immutable pair of a string id and a byte array whose equality, hash and text are all built from
 * the array's contents rather than its identity, so two properties holding equal bytes compare
 * equal and hash alike.
 */
package uz.gap.messenger.dataLayer;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class PersistentProperty {

	private final String id;

	/**
	 * Kept as the caller's own array and returned as is by getValue, so changing its bytes
	 * afterwards changes equals and hashCode.
	 */
	private final byte[] value;

	public PersistentProperty(String id, byte[] value) {
		this.id = id;
		this.value = value;
	}

	public final String getId() {
		return id;
	}

	public final byte[] getValue() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof PersistentProperty))
			return false;
		PersistentProperty persistentProperty = (PersistentProperty) other;

		// Arrays.equals compares element by element, and Intrinsics.areEqual treats two null ids
		// as equal.
		return Intrinsics.areEqual(id, persistentProperty.id) && Arrays.equals(value, persistentProperty.value);
	}

	public int hashCode() {
		int result = id != null ? id.hashCode() : 0;
		result = result * 31 + Arrays.hashCode(value);
		return result;
	}

	public String toString() {
		return "PersistentProperty(id=" + id + ", value=" + Arrays.toString(value) + ")";
	}
}
