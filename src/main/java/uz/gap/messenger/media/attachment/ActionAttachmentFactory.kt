/*
 * Turns a decoded protocol container box into an ActionAttachment. It matches the box's concrete
 * subtype to a MediaAction and packs the box's fields under the map keys that the attachment's
 * getters read. Any other subtype becomes a CUSTOM attachment with fixed text.
 */
package uz.gap.messenger.media.attachment

import codec.frame.Messages
import uz.gap.messenger.call.CallDiscardReasonAdapter
import uz.gap.messenger.ext.toPhotoAttachment
import uz.gap.messenger.media.attachment.ActionAttachment.MediaAction

/**
 * Keys that a branch leaves out fall back to the getter defaults. PHONE_CALL sets no "callId", so
 * callCallId reads -1, and the add- and delete-member branches set no "uid", so chatInitiator
 * reads -1.
 */
fun fromAction(action: Messages.ContainerBox): ActionAttachment {
    val payload = when (action) {
        is Messages.SampleSizeBox -> Pair(MediaAction.CHAT_CREATE_CHAT, mapOf("title" to action.name, "uids" to action.sizes.toTypedArray()))
        is Messages.CreationTimeBox -> Pair(MediaAction.CHAT_ADD_MEMBER, mapOf("uids" to arrayOf(action.creationTime)))
        is Messages.DurationBox -> Pair(MediaAction.CHAT_DELETE_MEMBER, mapOf("uids" to arrayOf(action.duration)))
        is Messages.SampleDescriptionBox -> run {
            val photoAttachment = action.description.toPhotoAttachment()
            // If the description converts to null, the map is empty, so chatPhoto is null and
            // serialize writes a false presence flag.
            Pair(MediaAction.CHAT_EDIT_PHOTO, photoAttachment?.let { mapOf("photo" to it) } ?: emptyMap())
        }
        is Messages.NameBox -> Pair(MediaAction.CHAT_EDIT_TITLE, mapOf("title" to action.name))
        is Messages.SampleTableBox -> Pair(MediaAction.PHONE_CALL, mapOf("reason" to CallDiscardReasonAdapter.toDomain(action.sampleEntry).raw, "duration" to action.entryCount, "outgoing" to action.isEnabled))
        else -> Pair(MediaAction.CUSTOM, mapOf("customText" to "Unsupported action"))
    }

    return ActionAttachment(payload.first, payload.second)
}
