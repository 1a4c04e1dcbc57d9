/*
 * Supplies the empty HashMap that MediaConverters' lazy parser map creates on first access; the
 * lazy value calls invoke only once, so every registration and lookup works on that one map.
 */
package uz.gap.messenger.dataLayer.converters;

import java.util.HashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import uz.gap.messenger.media.attachment.MediaAttachmentParser;

final class ParsersFactory extends Lambda<HashMap<Integer, MediaAttachmentParser>> implements Function0<HashMap<Integer, MediaAttachmentParser>> {
	public static final ParsersFactory instance = new ParsersFactory();

	@Override
	public final HashMap<Integer, MediaAttachmentParser> invoke() {
		return new HashMap<>();
	}

	ParsersFactory() {
		// Declares a function of zero parameters, matching Function0.
		super(0);
	}
}
