/*
 * Converts message delivery states to and from a single stored byte, delegating both directions to
 * MessageDeliveryState.
 */
package uz.gap.messenger.dataLayer.converters;

import uz.gap.messenger.dataLayer.MessageDeliveryState;

public final class DataStatusConverter {

	public final MessageDeliveryState fromRaw(byte raw) {
		return MessageDeliveryState.Companion.fromRaw(raw);
	}

	public final byte toRaw(MessageDeliveryState state) {
		return state.getRaw();
	}
}
