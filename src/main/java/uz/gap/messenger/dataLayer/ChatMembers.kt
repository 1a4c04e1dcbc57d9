package uz.gap.messenger.dataLayer

import uz.gap.messenger.ext.StreamReaders
import uz.gap.messenger.ext.StreamWriters
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * A row of the `chat_members` table: who is in chat [chatId], who owns it, and the [version] of
 * the member list the server last sent (-1 before any).
 */
data class ChatMembers(val chatId: Long, val ownerUid: Long, val members: List<CallEntry>, val version: Int) {

    val participants: List<CallEntry> get() = members

    val entries: List<CallEntry> get() = members

    /** A member: the user, who added them and when (seconds). */
    data class CallEntry(val userId: Long, val inviterId: Long, val date: Int) {

        /** userId, inviterId, date; [deserialize] reads the same. */
        fun serialize(stream: OutputStream) {
            StreamWriters.writeLong(stream, userId)
            StreamWriters.writeLong(stream, inviterId)
            StreamWriters.writeInt(stream, date)
        }

        companion object {
            /** Null when the stream ends before a whole entry. */
            fun deserialize(stream: InputStream): CallEntry? = try {
                CallEntry(StreamReaders.readLong(stream), StreamReaders.readLong(stream), StreamReaders.readInt(stream))
            } catch (e: IOException) {
                null
            }
        }
    }
}
