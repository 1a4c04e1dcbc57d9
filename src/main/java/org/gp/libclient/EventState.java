/*
 * Mirrors the native connection-state codes as two singleton constants whose integer values come
 * from native getters when the class initialises. fromValue maps a raw code back to its constant,
 * such as the one GpRxEvent.getState reads.
 */
package org.gp.libclient;

public final class EventState {
	public final static EventState CONNECTING = new EventState("CONNECTING", libclientJNI.CONNECTING_get());
	public final static EventState CONNECTED = new EventState("CONNECTED", libclientJNI.CONNECTED_get());

	public static EventState fromValue(int code) {
		// Fast path: a code equal to its own position returns at once. For example, 0 returns
		// CONNECTING only if CONNECTING's native value is 0. Otherwise the loop compares each
		// entry, and an unmatched code throws.
		if ((code < VALUES.length) && (code >= 0) && VALUES[code].code == code) {
			return VALUES[code];
		}
		for (int i = 0; i < VALUES.length; i++) {
			if (VALUES[i].code == code) {
				return VALUES[i];
			}
		}
		throw new IllegalArgumentException("No enum " + EventState.class + " with value " + code);
	}

	private EventState(String name, int code) {
		this.code = code;
		label = name;
	}

	public String toString() {
		return label;
	}

	private final int code;
	private final String label;
	/**
	 * This field must stay after the constants. Static fields initialise in text order, so
	 * declaring it first would fill it with nulls.
	 */
	private static EventState[] VALUES = {CONNECTING, CONNECTED};
}
