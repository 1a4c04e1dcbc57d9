/*
 * Helpers that encode and read message flag bits, classify a message's attachment list by kind,
 * and derive what the UI may show or allow for a message. The unread and outgoing flags live in
 * bits 0 and 1 of one Int, written through setBit and read back through isBitSet. Sent or unsent
 * is judged by comparing id with randomId, and the send status, copy, forward and edit checks all
 * build on that test. New outgoing messages start with id and randomId equal and PENDING delivery.
 */
package uz.gap.messenger.dataLayer

import android.text.TextUtils
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.ext.SpannableKt
import uz.gap.messenger.ext.newRandomId
import uz.gap.messenger.ext.isListEmpty
import uz.gap.messenger.media.attachment.ActionAttachment
import uz.gap.messenger.media.attachment.AudioAttachment
import uz.gap.messenger.media.attachment.ContactAttachment
import uz.gap.messenger.media.attachment.LocationAttachment
import uz.gap.messenger.media.attachment.MediaAttachment
import uz.gap.messenger.media.attachment.PhotoAttachment
import uz.gap.messenger.media.attachment.VideoAttachment
import uz.gap.messenger.ui.controllers.UserViewModel
import java.util.concurrent.TimeUnit

object MessagesHelper {

    private fun CharSequence.withForegroundColor(color: Int) = SpannableKt.withForegroundColor(this, color)

    private fun CharSequence.concat(other: CharSequence) = SpannableKt.concat(this, other)

    /**
     * Only the low three bits of bitIndex are used, so index 9 sets bit 1; the other bits of the
     * receiver are kept.
     */
    fun Int.setBit(bitIndex: Int, bitValue: Boolean): Int {
        val position = bitIndex.rem(8)
        return (if (bitValue) (this.or((1.shl(position)))) else (this.and((1.shl(position)).inv())))
    }

    fun setUnread(originalFlag: Int, unread: Boolean): Int {
        return originalFlag.setBit(0, unread)
    }

    fun isAudioMessage(media:List<MediaAttachment>): Boolean {
        return media.any { it is AudioAttachment }
    }

    fun hasAttachment(message: Message): Boolean {
        return !isListEmpty(message.attachments)
    }

    fun isMessageSent(message: Message): Boolean {
        // A non-negative id always counts as sent. A negative id counts as unsent only while it
        // equals randomId, the local id it was created with.
        return message.id >= 0 || message.id != message.randomId
    }

    fun isOutgoing(message: Message):Boolean{
        return message.isOut
    }

    /**
     * True only when the first PhotoAttachment has a non-empty files list; a photo with no files
     * falls through to the later checks in getMessageDocumentTypeName.
     */
    fun isSinglePhoto(media:List<MediaAttachment>): Boolean {
        return media.filterIsInstance<PhotoAttachment>().firstOrNull()?.files
                ?.isNotEmpty() ?: false
    }

    fun isVideoMessage(media:List<MediaAttachment>): Boolean {
        return media.any { it is VideoAttachment }
    }


    /**
     * replyId of -1 means no reply. The id is also stored as randomId, which isMessageSent
     * compares against.
     */
    fun createNewOutgoingMessage(id:Long = newRandomId(true),
                                        text:String?,
                                        target: TargetPeer,
                                        replyId:Int = -1,
                                        forward: Message2.ForwardInfo? = null,
                                        attachment:List<MediaAttachment> = emptyList()):Message {

        // A reply is any replyId of 0 or more, so combining it with a forward throws instead of
        // building the message.
        if(forward!= null && replyId>=0)
            throw  RuntimeException("Only forward or only reply is allowed, can't mix both")
        // With the defaults this is 3: setOutgoing(0, true) gives 2, then setUnread(2, true) gives
        // 3.
        val messageInfo = setInitialMessageFlags()
        val peerId = target.id
        val fromId = GapApplication.di.of(UserViewModel::class.java).currentUserId
        val newDate = GapApplication.di.approximateRemoteTimestamp.toInt()
        val message = Message(id = id, peer = target,
                flag = messageInfo, fromId = fromId, toId = peerId,
                date = newDate, message = text, randomId = id, attachments = attachment,
                deliveryState = MessageDeliveryState.PENDING, replyToId = replyId, forwardInfo = forward)
        return message
    }

    fun setOutgoing(originalFlag: Int, outgoing: Boolean): Int {
        return originalFlag.setBit(1, outgoing)
    }

    fun setInitialMessageFlags(outgoing: Boolean = true, unread: Boolean = true): Int {
        return setUnread(setOutgoing(0, outgoing), unread)
    }

    /**
     * Reads the bit that setOutgoing writes; isBitSet does not wrap k the way setBit wraps its
     * index.
     */
    fun isOutgoing(flags: Int): Boolean {
        return flags.isBitSet(1)
    }

    fun Int.isBitSet(k: Int): Boolean {
        return ((this.shr(k)).and(1)) == 1
    }

    /**
     * Only the first matching branch is used, so a list holding a photo with files and an audio
     * reads as Photo. Call is tested before Action because a phone call is also an
     * ActionAttachment. An empty list returns an empty string.
     */
    fun getMessageDocumentTypeName(media: List<MediaAttachment>): CharSequence {
        var message: CharSequence = ""
        when {
            isSinglePhoto(media) -> {
                media.filterIsInstance<PhotoAttachment>().firstOrNull()?.let { photo ->
                    message = "Photo".withForegroundColor(0xFF4376AD.toInt())
                    if(!TextUtils.isEmpty(photo.caption))
                        message = message.concat(": ${photo.caption}")
                }
            }
            isAudioMessage(media) ->  {
                message = "Audio".withForegroundColor(0xFF4376AD.toInt())
            }
            isVideoMessage(media) ->  {
                message = "Video".withForegroundColor(0xFF4376AD.toInt())
            }
            isContactMessage(media) -> {
                message = "Contact".withForegroundColor(0xFF4376AD.toInt())
            }
            isLocationMessage(media) -> {
                message = "Location".withForegroundColor(0xFF4376AD.toInt())
            }
            isCallMessage(media) ->  {
                message = "Call".withForegroundColor(0xFF4376AD.toInt())
            }
            isActionMessage(media) ->  {
                message = "Action".withForegroundColor(0xFF4376AD.toInt())
            }
            else ->{
                // A non-empty list that matched no kind is labeled unknown media.
                if(!media.isEmpty())
                    message = "unknown media".withForegroundColor(0xFF4376AD.toInt())
            }

        }
        return message
    }

    /**
     * NONE uses 0 for both the image and the width, and getMessageStatus returns it for incoming
     * messages.
     */
    enum class MessageSendStatus(val imageId : Int, val width: Int) {
        NONE(0, 0),
        SENDING(R.drawable.ic_message_status_sending, 8),
        DELIVERED(R.drawable.ic_message_status_sent, 8),
        READ(R.drawable.ic_message_status_read, 10)
    }

    @JvmStatic
    fun getMessageStatus(message: Message, targetReadUntilMsgId: Int):MessageSendStatus {
        // Example: a sent outgoing message with id 100 is READ when targetReadUntilMsgId is 100
        // and DELIVERED when it is 99.
        return if (message.isOut){
            when {
                // READ needs the peer's read pointer to reach at least this message's id. A sent
                // message above it stays DELIVERED.
                isMessageSent(message) && targetReadUntilMsgId>=message.id -> MessageSendStatus.READ
                isMessageSent(message) -> MessageSendStatus.DELIVERED
                else -> MessageSendStatus.SENDING
            }
        }else{
            MessageSendStatus.NONE
        }
    }

    @JvmStatic
    fun isMessageUnread(dialog: Dialog2, outgoing: Boolean): Boolean {
        return if (outgoing) {
            // An outgoing last message is read only when its id is between 0 and the peer's read
            // mark inclusive.
            !(dialog.id >= 0 && dialog.id <= dialog.lastOutboxReadId)
        } else {
            // A negative last message id never counts as unread for incoming messages.
            if (dialog.id >= 0) dialog.id > dialog.lastInboxReadId else false
        }
    }

    fun isContactMessage(media:List<MediaAttachment>): Boolean {
        return media.any { it is ContactAttachment }
    }

    fun isLocationMessage(media:List<MediaAttachment>): Boolean {
        return media.any { it is LocationAttachment }
    }

    fun isActionMessage(media:List<MediaAttachment>): Boolean {
        return media.any {  it is ActionAttachment }
    }

    /**
     * Contacts, locations and actions other than calls remain copyable.
     */
    fun canCopy(message: Message): Boolean {
        return !isCallMessage(message.attachments) && !isAudioMessage(message.attachments) && !isSinglePhoto(message.attachments)
                && !isVideoMessage(message.attachments)
    }

    /**
     * Only the first ActionAttachment is checked, and a list with no action gives false.
     */
    fun isCallMessage(media: List<MediaAttachment>):Boolean{
        return media.filterIsInstance<ActionAttachment>().firstOrNull()?.let {
            it.actionType == ActionAttachment.MediaAction.PHONE_CALL
        }?: return false
    }

    /**
     * Unsent messages and any message with an action attachment cannot be forwarded.
     */
    fun canForward(message: Message): Boolean{
        return isMessageSent(message) && !isActionMessage(message.attachments)
    }

    fun canEdit(message: Message): Boolean {
        // This is simply 48. The hour difference is truncated, so 47h59m gives 47 and editing is
        // still allowed. The message date is in seconds.
        val threshold = TimeUnit.HOURS.toHours(48)
        val diff =
                TimeUnit.MILLISECONDS.toHours(
                        (GapApplication.di.approximateRemoteTimestampInMillis - message.date * 1000L)
                )
        // Only outgoing, sent messages with no attachments, younger than the threshold, can be
        // edited.
        return message.isOut && !hasAttachment(message) && isMessageSent(message)
                && threshold > diff
    }
}
