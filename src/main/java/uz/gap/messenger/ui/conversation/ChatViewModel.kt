package uz.gap.messenger.ui.conversation

import android.app.Application
import codec.frame.HeaderIntsRecord
import codec.frame.Messages
import codec.frame.TypingRequestRecord
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import uz.gap.messenger.GapApplication
import uz.gap.messenger.api.PeerRequests
import uz.gap.messenger.connection.SocketModel
import uz.gap.messenger.connection.requestOnScheduler
import uz.gap.messenger.connection.updates.UpdatesCenter
import uz.gap.messenger.dataLayer.Message2
import uz.gap.messenger.dataLayer.MessagesHelper
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.ext.generateInputPeer
import uz.gap.messenger.ext.newRandomId
import uz.gap.messenger.ext.toDatabaseObject
import uz.gap.messenger.media.attachment.AttachmentFile
import uz.gap.messenger.media.attachment.AudioAttachment
import uz.gap.messenger.media.attachment.ContactAttachment
import uz.gap.messenger.media.attachment.LocationAttachment
import uz.gap.messenger.media.attachment.PhotoAttachment
import uz.gap.messenger.media.attachment.RemoteFile
import uz.gap.messenger.media.attachment.VideoAttachment
import uz.gap.messenger.thumbnail.RemoteFilesManager
import uz.gap.messenger.ui.controllers.UserViewModel
import java.io.File

/**
 * Requests of one conversation: sending text, media and locations, edits, forwards, history pages
 * and read marks. Each reply that carries updates is handed to UpdatesCenter, which stores the
 * delivered message in place of the pending one.
 */
class ChatViewModel(application: Application) : SocketModel(application) {

    private val disposables = CompositeDisposable()

    /** PeerRequests builds the input peer from this id: the current user is addressed as self. */
    private val currentUserId: Long
        get() = GapApplication.getInstance().of(UserViewModel::class.java).currentUserId

    private fun Single<Messages.Envelope>.applyUpdates(): Single<Boolean> = map { UpdatesCenter.post(it) }

    /** A text message; a positive [replyToId] makes it a reply. */
    fun sendText(target: TargetPeer, accessHash: Long, replyToId: Int, randomId: Long, text: String): Single<Boolean> =
        PeerRequests.sendReplyRequest(Companion, currentUserId, target, accessHash, randomId, replyToId, text, this).applyUpdates()

    fun sendPhoto(target: TargetPeer, accessHash: Long, replyToId: Int, randomId: Long, photo: RemoteFile): Single<Boolean> =
        PeerRequests.sendPhotoRequest(Companion, currentUserId, target, accessHash, replyToId, randomId, photo, this).applyUpdates()

    fun sendVideo(target: TargetPeer, accessHash: Long, replyToId: Int, randomId: Long, video: RemoteFile): Single<Boolean> =
        PeerRequests.sendVideoRequest(Companion, currentUserId, target, accessHash, replyToId, randomId, video, this).applyUpdates()

    fun sendLocation(target: TargetPeer, accessHash: Long, replyToId: Int, randomId: Long, latitude: Double, longitude: Double): Single<Boolean> =
        PeerRequests.sendLocationRequest(Companion, currentUserId, target, accessHash, replyToId, randomId, latitude, longitude, this).applyUpdates()

    /** A contact card: [contact]'s user (or none, when its id is not positive), name and phone. */
    fun sendContact(target: TargetPeer, accessHash: Long, replyToId: Int, randomId: Long, contact: ContactAttachment): Single<Boolean> =
        PeerRequests.sendContactRequest(Companion, currentUserId, target, accessHash, replyToId, randomId, contact.userId.coerceAtLeast(0),
            contact.firstName, contact.lastName, contact.phoneNumber, this).applyUpdates()

    fun editMessage(target: TargetPeer, accessHash: Long, messageId: Int, text: String): Single<Boolean> =
        PeerRequests.editMessageRequest(Companion, currentUserId, target, accessHash, messageId, text, this).applyUpdates()

    /** Deletes the message [messageId] of [target]; [revoke] deletes the peer's copy too. */
    fun deleteMessage(target: TargetPeer, accessHash: Long, messageId: Int, revoke: Boolean): Single<Boolean> =
        PeerRequests.deleteMessageRequest(Companion, currentUserId, target, accessHash, messageId.toLong(), if (revoke) 1 else 0, this).applyUpdates()

    /** Tells the server that the incoming messages of [target] up to [maxId] are read. */
    fun markRead(target: TargetPeer, maxId: Int): Single<Messages.MessageList> =
        PeerRequests.readHistoryRequest(Companion, currentUserId, target, 0, maxId, this)

    /** Tells [target] that this user is typing there. */
    fun sendTyping(target: TargetPeer, accessHash: Long): Single<Boolean> =
        requestOnScheduler(TypingRequestRecord().apply {
            setHeader(generateInputPeer(target, accessHash, currentUserId))
            setAction(Messages.TypingAction())
        })

    /**
     * One history page of [target]: up to [limit] messages older than [maxId] (0 = from the newest).
     * The page's users and messages are stored, so the conversation's observers get the messages.
     */
    fun loadHistory(target: TargetPeer, accessHash: Long, maxId: Int, limit: Int): Single<List<Message2>> {
        val request = HeaderIntsRecord().apply {
            setHeader(generateInputPeer(target, accessHash, currentUserId))
            setFirst(0)
            setSecond(maxId)
            setThird(limit)
        }
        return requestOnScheduler(request)
            .map { report ->
                val (users, sections) = when (report) {
                    is Messages.IndexedRoot -> report.records to report.sections
                    is Messages.LinkedRoot -> report.records to report.sections
                    else -> throw UnsupportedOperationException("$report is unsupported")
                }
                UserViewModel.saveAndSyncUsers(users.filterIsInstance<Messages.UserData>())
                val messages = sections.filterIsInstance<Messages.MessageBase>().mapNotNull { it.toDatabaseObject }
                MessagesStorage.instance.saveMessages(messages, true)
                messages
            }
    }

    /** The map preview of a location, for its thumbnail. */
    fun getLocationPreview(latitude: Double, longitude: Double): Single<Messages.PhotoSizeBase> =
        PeerRequests.getNearbyRequest(Companion, latitude, longitude, this)

    /**
     * Sends the stored message [messageId] again to [target], content by content: the protocol has
     * no forward request, so its media go out by their remote files and text as text.
     */
    fun forwardMessage(target: TargetPeer, accessHash: Long, messageId: Long): Single<Unit> =
        Maybe.fromCallable { MessagesStorage.instance.getMessage(messageId) }
            .toSingle()
            .flatMap { resend(target, accessHash, it) }
            .map { Unit }

    private fun resend(target: TargetPeer, accessHash: Long, source: Message2): Single<Boolean> {
        val randomId = newRandomId(true)
        val media = source.attachments.firstOrNull()
        return when {
            media is LocationAttachment -> sendLocation(target, accessHash, -1, randomId, media.latitude, media.longitude)
            media is PhotoAttachment && media.photoFile?.remoteFile != null -> sendPhoto(target, accessHash, -1, randomId, media.photoFile!!.remoteFile!!)
            media is VideoAttachment && media.file.remote != null -> sendVideo(target, accessHash, -1, randomId, media.file.remote!!)
            media is AudioAttachment && media.file.remote != null -> sendAudioFile(target, accessHash, -1, randomId, media.file.remote!!)
            !source.message.isNullOrEmpty() -> sendText(target, accessHash, -1, randomId, source.message!!)
            else -> Single.error(IllegalArgumentException("Message ${source.id} has nothing to forward"))
        }
    }

    private fun sendAudioFile(target: TargetPeer, accessHash: Long, replyToId: Int, randomId: Long, audio: RemoteFile): Single<Boolean> =
        PeerRequests.sendAudioRequest(Companion, currentUserId, target, accessHash, replyToId, randomId, audio, this).applyUpdates()

    /**
     * Sends a finished voice recording: it is shown at once as a pending message, uploaded, then
     * sent. [attributes] carry the duration in seconds and the MIME type.
     */
    fun sendAudio(target: TargetPeer, accessHash: Long, requestId: Int, file: File, attributes: Messages.NameBox2) {
        val randomId = newRandomId(true)
        val attachment = AttachmentFile(file.length(), RemoteFilesManager.FileType.AUDIO, null, randomId, file.extension.ifEmpty { "wav" })
        val pending = MessagesHelper.createNewOutgoingMessage(randomId, null, target, requestId,
            attachment = listOf(AudioAttachment(randomId, attributes.count, attachment)))
        // The recording is kept under the pending message's cache name, so it plays before the upload ends.
        file.copyTo(attachment.cacheFile, true)
        MessagesStorage.instance.saveMessages(listOf(pending), true)
        disposables.add(RemoteFilesManager.startUpload(attachment.cacheFile, Messages.EmptyBox())
            // Also cached under its server name, so the delivered message needn't download it back.
            .doOnSuccess { attachment.cacheFile.copyTo(attachment.copy(remote = it).cacheFile, true) }
            .flatMap { sendAudioFile(target, accessHash, requestId, randomId, it) }
            .subscribe({ Timber.d("Audio $randomId sent: $it") }, { Timber.e(it, "Audio $randomId not sent") }))
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    companion object
}
