/*
 * Models a service message, such as a chat change, a phone call or custom text, as one attachment
 * type whose payload sits in a string-keyed map chosen by its MediaAction kind. Typed getters read
 * that map and fall back to defaults when a key is missing. parseMediaAttachment reads a version,
 * a raw action code and then the fields for that kind from a binary stream, and builds a new
 * instance. serialize writes the same fields back in the same order. The companion parser is an
 * empty NONE instance that serves as the entry point for parsing.
 */
package uz.gap.messenger.media.attachment

import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import uz.gap.messenger.call.CallDiscardReason
import uz.gap.messenger.ext.StreamReaders.readBoolean
import uz.gap.messenger.ext.StreamReaders.readInt
import uz.gap.messenger.ext.StreamReaders.readLong
import uz.gap.messenger.ext.StreamReaders.readString
import uz.gap.messenger.ext.StreamWriters.writeBoolean
import uz.gap.messenger.ext.StreamWriters.writeInt
import uz.gap.messenger.ext.StreamWriters.writeLong
import uz.gap.messenger.ext.StreamWriters.writeString

class ActionAttachment(
    type: MediaAction,
    data: Map<String, Any>
) : MediaAttachment(), MediaAttachmentParser, Serializable {

    /**
     * Selects which map keys are meaningful and which branch parsing and serialization take.
     */
    val actionType: MediaAction = type
    private val actionData: Map<String, Any> = data

    fun version(): Int = 1

    override fun getAttachmentType(): MediaAttachmentType = MediaAttachmentType.ACTION

    /* chat */
    val chatTitle: String get() = actionData["title"] as? String ?: ""
    /**
     * An absent key gives an empty array, so serialize then writes a count of zero and no ids.
     */
    val chatUids: Array<Long> get() = actionData["uids"] as? Array<Long> ?: emptyArray()
    /**
     * -1 stands for an absent initiator and is written to the stream unchanged.
     */
    val chatInitiator: Long get() = actionData["uid"] as? Long ?: -1
    val chatPhoto: PhotoAttachment? get() = actionData["photo"] as? PhotoAttachment

    /* call */
    val callCallId: Long get() = actionData["callId"] as? Long ?: -1
    /**
     * A missing reason is passed to fromRaw as -1. The cast makes Kotlin read the Java enum's
     * static Companion field as a value rather than as the nested class.
     */
    val callDiscardReason: CallDiscardReason get() = (CallDiscardReason.Companion as CallDiscardReason.Companion).fromRaw((actionData["reason"] as? Int) ?: -1)
    /**
     * An absent duration reads as 0, and an absent direction reads as false (incoming).
     */
    val callDuration: Int get() = actionData["duration"] as? Int ?: 0
    val callOutgoing: Boolean get() = actionData["outgoing"] as? Boolean ?: false

    /* custom */
    val customText: String get() = actionData["customText"] as? String ?: ""

    /**
     * Each branch must consume exactly the bytes that serialize writes for the same kind; reading
     * one field too many or too few would shift every later read on the shared stream.
     */
    override fun parseMediaAttachment(stream: InputStream): MediaAttachment {
        val version = readInt(stream)
        val action = MediaAction.fromRaw(readInt(stream))

        val data: Map<String, Any> = when (action) {
            MediaAction.NONE -> emptyMap()
            MediaAction.CHAT_CREATE_CHAT -> mapOf(
                "title" to readString(stream),
                "uids" to run {
                    val count = readInt(stream)
                    // A count of zero or below reads no longs and yields an empty array.
                    if (count > 0) Array(count) { readLong(stream) } else emptyArray<Long>()
                }
            )
            MediaAction.CHAT_ADD_MEMBER, MediaAction.CHAT_DELETE_MEMBER ->  mapOf(
                "uid" to readLong(stream),
                "uids" to run {
                    val count = readInt(stream)
                    if (count > 0) Array(count) { readLong(stream) } else emptyArray<Long>()
                }
            )
            MediaAction.CHAT_EDIT_TITLE -> mapOf(
                "title" to readString(stream)
            )
            MediaAction.CHAT_EDIT_PHOTO -> {
                // A boolean flag comes before the photo; when it is false, no photo bytes follow,
                // the map stays empty and chatPhoto returns null.
                val mediaAttachment = if (readBoolean(stream)) {
                    PhotoAttachment.parser.parseMediaAttachment(stream)
                } else null
                mediaAttachment?.let { photo ->
                    mapOf("photo" to photo)
                } ?: emptyMap()
            }
            MediaAction.PHONE_CALL -> {
                // stream order differs from the map order
                val callId = readLong(stream)
                val outgoing = readBoolean(stream)
                val reason = readInt(stream)
                val duration = readInt(stream)
                mapOf(
                    "callId" to callId,
                    "reason" to reason,
                    "duration" to duration,
                    "outgoing" to outgoing
                )
            }
            MediaAction.CUSTOM -> mapOf(
                "customText" to readString(stream)
            )
        }

        return ActionAttachment(action, data)
    }

    /**
     * Writes version 1, then the raw action code, then the kind's fields in the exact order
     * parseMediaAttachment reads them back.
     */
    override fun serialize(stream: OutputStream) {
        writeInt(stream, version())
        writeInt(stream, actionType.raw)

        when (actionType) {
            MediaAction.CHAT_CREATE_CHAT -> {
                writeString(stream, chatTitle)
                writeInt(stream, chatUids.size)
                chatUids.forEach {
                    writeLong(stream, it)
                }
            }
            MediaAction.CHAT_ADD_MEMBER,
            MediaAction.CHAT_DELETE_MEMBER -> {
                writeLong(stream, chatInitiator)
                writeInt(stream, chatUids.size)
                chatUids.forEach {
                    writeLong(stream, it)
                }
            }
            MediaAction.CHAT_EDIT_TITLE -> writeString(stream, chatTitle)
            MediaAction.CHAT_EDIT_PHOTO -> {
                val photo = chatPhoto
                // The presence flag lets the reader know whether photo bytes follow.
                writeBoolean(stream, photo != null)
                photo?.serialize(stream)
            }
            // NONE carries no payload, so only the version and the code are written.
            MediaAction.NONE -> Unit
            MediaAction.PHONE_CALL -> {
                writeLong(stream, callCallId)
                writeBoolean(stream, callOutgoing)
                writeInt(stream, callDiscardReason.raw)
                writeInt(stream, callDuration)
            }
            MediaAction.CUSTOM -> writeString(stream, customText)
        }
    }

    companion object {
        /**
         * Created on first use; its own action and data are never read when it parses.
         */
        val parser by lazy {
            ActionAttachment(MediaAction.NONE, emptyMap())
        }
    }

    /**
     * kinds of service actions; the data of all of them is composed in a single class
     */
    enum class MediaAction(val raw: Int) {
        // SUPPORTED ACTIONS
        NONE(0),
        CHAT_EDIT_TITLE(1),
        CHAT_ADD_MEMBER(2),
        CHAT_DELETE_MEMBER(3),
        CHAT_CREATE_CHAT(4),
        CHAT_EDIT_PHOTO(5),
        PHONE_CALL(6),
        CUSTOM(1000);

        companion object {
            /**
             * Builds the raw-to-entry lookup once, on first call. Codes with no entry fall back to
             * NONE; for example, fromRaw(7) gives NONE, so parsing reads no payload for it.
             */
            private val cacheValues by lazy { values().associateBy { it.raw } }
            fun fromRaw(raw: Int) = cacheValues[raw] ?: NONE
        }
    }
}
