/*
 * Maps media message kinds to integers for storage, using each kind's own raw value when writing
 * and a fixed table of 0 to 3 when reading.
 */
package uz.gap.messenger.dataLayer.converters;

import uz.gap.messenger.dataLayer.MediaMessage;

public final class MessageKindConverter {

	public final int toRaw(MediaMessage.MediaType kind) {
		return kind.getRaw();
	}

	public final MediaMessage.MediaType fromRaw(int raw) {
		switch (raw) {
			case 0:  return MediaMessage.MediaType.PHOTO;
			case 1:  return MediaMessage.MediaType.VIDEO;
			case 2:  return MediaMessage.MediaType.AUDIO;
			case 3:  return MediaMessage.MediaType.CALL_LOGS;
			// Any other number, including negatives, reads back as UNSUPPORTED instead of failing.
			default: return MediaMessage.MediaType.UNSUPPORTED;
		}
	}
}
