/*
 * Mirrors the native event-type codes (response, update, protocol state) as singleton constants
 * whose values native getters supply at class initialisation. It maps raw codes back to them with
 * the same index-then-scan lookup EventState uses.
 */
package org.gp.libclient;

public final class EventType {
	public final static EventType RESPONSE = new EventType("RESPONSE", libclientJNI.RESPONSE_get());
	public final static EventType UPDATE = new EventType("UPDATE", libclientJNI.UPDATE_get());
	public final static EventType PROTO_STATE = new EventType("PROTO_STATE", libclientJNI.PROTO_STATE_get());

	public static EventType fromValue(int code) {
		if ((code < VALUES.length) && (code >= 0) && VALUES[code].code == code) {
			return VALUES[code];
		}
		for (int i = 0; i < VALUES.length; i++) {
			if (VALUES[i].code == code) {
				return VALUES[i];
			}
		}
		throw new IllegalArgumentException("No enum " + EventType.class + " with value " + code);
	}

	private EventType(String name, int code) {
		this.code = code;
		label = name;
	}

	public String toString() {
		return label;
	}

	private final int code;
	private final String label;
	/**
	 * The order here sets each constant's position for the fast path in fromValue; it works only
	 * where a constant's native value equals that position.
	 */
	private static EventType[] VALUES = {RESPONSE, UPDATE, PROTO_STATE};
}
