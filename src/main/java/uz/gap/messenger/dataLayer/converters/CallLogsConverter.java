package uz.gap.messenger.dataLayer.converters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

import uz.gap.messenger.dataLayer.ChatMembers;
import uz.gap.messenger.ext.StreamReaders;
import uz.gap.messenger.ext.StreamWriters;

public final class CallLogsConverter {

	/**
	 * An empty list is stored as an empty array, since the members column is NOT NULL. deserialize
	 * maps null or empty input back to an empty list.
	 */
	public final byte[] serialize(List<ChatMembers.CallEntry> list) {
		if (list.isEmpty())
			return new byte[0];

		byte[] bytes;
		ByteArrayOutputStream oS = new ByteArrayOutputStream(28);
		try {
			StreamWriters.writeInt(oS, 1); // version

			StreamWriters.writeInt(oS, list.size());
			for (ChatMembers.CallEntry entry : list)
				entry.serialize(oS);

			bytes = oS.toByteArray();
		} catch (Throwable t) {
			CloseableKt.closeFinally(oS, t);
			throw t;
		}
		CloseableKt.closeFinally(oS, null);
		return bytes;
	}

	public final List<ChatMembers.CallEntry> deserialize(byte[] bytes) {
		if (bytes == null || bytes.length == 0)
			return CollectionsKt.emptyList();

		ByteArrayInputStream iS = new ByteArrayInputStream(bytes);
		List<ChatMembers.CallEntry> list;
		try {
			// The version value is read but not checked.
			StreamReaders.readInt(iS); // version
			int size = StreamReaders.readInt(iS);
			// A negative count gives zero capacity and no entries.
			list = new ArrayList<>(Math.max(0, size));
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					ChatMembers.CallEntry entry = ChatMembers.CallEntry.Companion.deserialize(iS);
					// One unreadable entry discards the whole list. The list returned in that case
					// is immutable.
					if (entry == null) {
						list = CollectionsKt.emptyList();
						break;
					}
					list.add(entry);
				}
			}
		} catch (IOException e) {
			// A blob cut short before the count reads like an unreadable entry.
			list = CollectionsKt.emptyList();
		} catch (Throwable t) {
			CloseableKt.closeFinally(iS, t);
			throw t;
		}
		CloseableKt.closeFinally(iS, null);
		return list;
	}

}
