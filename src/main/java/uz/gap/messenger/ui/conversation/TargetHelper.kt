package uz.gap.messenger.ui.conversation

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.webkit.MimeTypeMap
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uz.gap.messenger.GapApplication
import uz.gap.messenger.connection.updates.NotificationCenter
import uz.gap.messenger.connection.updates.NotificationCenter.NotificationPath
import codec.frame.Messages
import uz.gap.messenger.dataLayer.ChattingPeerInputProvider
import uz.gap.messenger.dataLayer.Conversation
import uz.gap.messenger.dataLayer.Dialog2
import uz.gap.messenger.dataLayer.Message2
import uz.gap.messenger.dataLayer.MessagesHelper
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.newRandomId
import uz.gap.messenger.media.attachment.AttachmentFile
import uz.gap.messenger.media.attachment.ContactAttachment
import uz.gap.messenger.media.attachment.LocationAttachment
import uz.gap.messenger.media.attachment.MediaAttachment
import uz.gap.messenger.media.attachment.PhotoAttachment
import uz.gap.messenger.media.attachment.RemoteFile
import uz.gap.messenger.media.attachment.VideoAttachment
import uz.gap.messenger.thumbnail.PictureLoader
import uz.gap.messenger.thumbnail.RemoteFilesManager
import uz.gap.messenger.ui.base.ChatListener
import uz.gap.messenger.ui.controllers.UserViewModel
import uz.gap.messenger.ui.conversation.messages.ConversationItem
import uz.gap.messenger.ui.conversation.messages.MessagesLoader
import uz.gap.messenger.ui.conversation.messages.PendingForward
import uz.gap.messenger.ui.conversation.messages.UiChatList
import uz.gap.messenger.ui.fragments.ConversationFragment
import uz.gap.messenger.ui.notification.TargetPeerHolder
import java.io.File

/**
 * Runs one open conversation: keeps its messages (stored, loaded page by page, and live from
 * NotificationCenter) on the fragment's list, sends what the input produces, and tracks replies,
 * edits, forwards, read marks and typing. Subclasses keep the header up to date.
 */
abstract class TargetHelper(
    private val peer: TargetPeer,
    val access: ChattingPeerInputProvider.TargetPeerInputAccess,
    val fragment: ConversationFragment,
    initialMaxIncomingReadMid: Int,
    initialMaxOutgoingReadMid: Int,
) {
    /** What the input holds besides its text: messages queued to forward, a reply or an edit. */
    class InputState {
        val messages = PendingForward()
        var replyTo: Message2? = null
        var editing: Message2? = null
    }

    val inputState = InputState()

    protected val chatViewModel: ChatViewModel = GapApplication.getInstance().of(ChatViewModel::class.java)
    private val loader = MessagesLoader(peer, access.accessHash, chatViewModel)
    private val chatList = UiChatList()
    private val disposables = CompositeDisposable()
    private var listeners = CompositeDisposable()

    /** The shown messages by id; only the main thread touches it. */
    private val messages = HashMap<Long, Message2>()
    private var dialog = Dialog2(peer, lastInboxReadId = initialMaxIncomingReadMid, lastOutboxReadId = initialMaxOutgoingReadMid)
    private var maxReadIncomingMid = initialMaxIncomingReadMid
    private var loadingHistory = false
    private var historyFullyLoaded = false
    private var lastTypingSentAt = 0L
    /** Whether the header shows "typing ...". */
    protected var typing = false
        private set

    fun getTarget(): TargetPeer = peer

    fun target(): TargetPeer = peer

    /** Starts listening for the conversation's messages, typing and dialog changes. */
    open fun start() {
        updateNotificationListeners()
    }

    /** Fetches the newest page from the server; its messages reach the list when stored. */
    open fun sync() {
        disposables.add(loader.loadRemote()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onMessagesReceived(it.history.messages) }, { Timber.e(it, "History of $peer not synced") }))
    }

    /** Shows the stored messages, newest page first. */
    open fun load() {
        loadPage(loader.loadCached())
    }

    open fun destroy() {
        disposables.clear()
        listeners.dispose()
    }

    /** Subscribes again to this conversation's messages, its typing records and its dialog. */
    open fun updateNotificationListeners() {
        listeners.dispose()
        listeners = CompositeDisposable(
            NotificationCenter.subscribeTo(NotificationPath.MessagesPath(peer)).onMain { onMessagesReceived(it) },
            NotificationCenter.subscribeTo(NotificationPath.HistoryMessagesPath(peer)).onMain { typingNotificationReceived(it) },
            NotificationCenter.subscribeTo(NotificationPath.ConversationsPath())
                .concatMapIterable { list -> list.filter { it.target == peer } }
                .onMain { onConversationReceived(it) })
    }

    private fun <T> Flowable<T>.onMain(consumer: (T) -> Unit) =
        observeOn(AndroidSchedulers.mainThread()).subscribe({ consumer(it) }, { Timber.e(it, "Notification for $peer failed") })

    /** The typing records of the peers with activity; the header shows "typing ..." while this peer has one. */
    open fun typingNotificationReceived(records: Map<TargetPeer, UserViewModel.TypingRecord>) {
        setTyping(records.containsKey(peer))
    }

    /** Shows "typing ..." in the header, or the peer's status again. */
    fun setTyping(typing: Boolean) {
        if (this.typing == typing) return
        this.typing = typing
        fragment.chatRootView.setSubtitle(if (typing) "typing ..." else statusText())
    }

    /** The header subtitle while nobody types. */
    protected open fun statusText(): CharSequence? = fragment.arguments?.getCharSequence("subtitle")

    /** The stored dialog changed: read marks and title come from it. */
    open fun onConversationReceived(conversation: Conversation) {
        dialog = conversation.dialog
        render()
    }

    /** Merges messages into the list: a delivered message replaces its pending copy. */
    fun onMessagesReceived(received: List<Message2>) {
        received.filter { it.peer == peer }.forEach { message ->
            if (message.randomId != message.id) messages.remove(message.randomId)
            messages[message.id] = message
        }
        render()
    }

    private fun render() {
        val sorted = messages.values.sortedWith(compareByDescending<Message2> { it.date }.thenByDescending { it.id })
        fragment.messagesListView.setMessages(chatList.build(sorted, dialog))
        // A reader at the newest message has seen what just arrived.
        if (isCurrentConversation() && fragment.messagesListView.isUserWaitingNewMessages())
            sorted.firstOrNull { !it.isOut }?.let { onLastReadMessageChanged(it) }
    }

    private fun loadPage(page: Single<MessagesLoader.HistoryMessagesQueryResult>) {
        loadingHistory = true
        disposables.add(page.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { loadingHistory = false }
            .subscribe({
                // Only the server can tell that no older messages remain.
                if (!it.hasMore && !it.history.isFromCache) historyFullyLoaded = true
                onMessagesReceived(it.history.messages)
            }, { Timber.e(it, "History page of $peer not loaded") }))
    }

    /** Loads the page before [last] when fewer than [PRELOAD_THRESHOLD] loaded messages remain above the view. */
    fun preloadHistoryIfNeeded(remaining: Int, last: Message2) {
        if (remaining > PRELOAD_THRESHOLD || loadingHistory || historyFullyLoaded) return
        loadPage(loader.loadOlder(last))
    }

    /** The newest message seen on screen: incoming ones up to it are marked read, once each. */
    fun onLastReadMessageChanged(message: Message2) {
        if (message.isOut || message.id <= maxReadIncomingMid) return
        maxReadIncomingMid = message.id.toInt()
        disposables.add(chatViewModel.markRead(peer, maxReadIncomingMid)
            .subscribe({}, { Timber.e(it, "Read mark of $peer not sent") }))
    }

    /** Whether this conversation is the one on screen. */
    fun isCurrentConversation(): Boolean = TargetPeerHolder.INSTANCE.targetPeer.get() == peer

    /* input */

    fun setReplyingMessage(action: Int, message: Message2) {
        cancelReply()
        inputState.replyTo = message
        showAction(action, message)
        fragment.chatRootView.chatInputView.setReplyId(message.id.toInt())
    }

    /** Puts the message's text into the input; the next submit edits it. */
    fun editMessage(message: Message2) {
        cancelReply()
        inputState.editing = message
        showAction(2, message)
        fragment.chatRootView.setMessage(message.message)
    }

    /** Opens the chat picker; the message is forwarded to the chat picked there. */
    fun forwardMessage(message: Message2) {
        if (MessagesHelper.canForward(message)) (fragment.activity as? ChatListener)?.shareMessages(listOf(message.id))
    }

    /** Deletes the message (for the peer too when it is mine); it leaves the list once the server has removed it. */
    fun deleteMessage(message: Message2) {
        disposables.add(chatViewModel.deleteMessage(peer, access.accessHash, message.id.toInt(), message.isOut)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ messages.remove(message.id); render() }, { Timber.e(it, "Message ${message.id} not deleted") }))
    }

    /** A tapped message joins or leaves the forward queue; [action] is the banner shown for it. */
    fun sendForward(action: Int, item: ConversationItem) {
        val id = item.message.id.toInt()
        if (inputState.messages.contains(id)) {
            inputState.messages.remove(id)
            if (inputState.messages.isEmpty()) cancelReply()
        } else if (inputState.messages.add(item.message)) {
            showAction(if (action == 0) 1 else action, item.message)
        }
    }

    private fun showAction(action: Int, message: Message2) {
        val sender = MessagesStorage.instance.getUser(message.fromId).blockingGet()
        fragment.chatRootView.showAction(action, sender?.name ?: "", message.message ?: MessagesHelper.getMessageDocumentTypeName(message.attachments))
    }

    /** Drops the reply, the edit and the forward queue, and hides the banner. */
    fun cancelReply() {
        inputState.replyTo = null
        inputState.editing = null
        inputState.messages.clear()
        fragment.chatRootView.hideAction()
    }

    /**
     * Sends what the input holds: an edit, the queued forwards, then [text] as a new message (a
     * reply when one is set). The input state is read now, so it may be reset right after.
     */
    fun dispatchSendMessage(text: CharSequence): Single<Boolean> {
        val body = text.toString().trim()
        val editing = inputState.editing
        if (editing != null) {
            return if (body.isEmpty()) Single.just(false) else chatViewModel.editMessage(peer, access.accessHash, editing.id.toInt(), body)
        }
        val forwards = inputState.messages.batchSend(peer, access.accessHash).count().map { it > 0 }
        if (body.isEmpty()) return forwards
        val replyId = inputState.replyTo?.id?.toInt() ?: -1
        val pending = MessagesHelper.createNewOutgoingMessage(newRandomId(true), body, peer, replyId)
        return forwards.flatMap { send(pending) { chatViewModel.sendText(peer, access.accessHash, replyId, pending.randomId, body) } }
    }

    /** Shows [pending] at once, then sends it; a failure leaves it pending in the store. */
    private fun send(pending: Message2, request: () -> Single<Boolean>): Single<Boolean> =
        Single.fromCallable { MessagesStorage.instance.saveMessages(listOf(pending), true) }
            .subscribeOn(Schedulers.io())
            .flatMap { request() }

    /** Shows the media message at once, uploads [file], then sends the message by [request]. */
    private fun sendMedia(randomId: Long, attachment: MediaAttachment, file: AttachmentFile, request: (Long, Int, RemoteFile) -> Single<Boolean>) {
        val replyId = inputState.replyTo?.id?.toInt() ?: -1
        val pending = MessagesHelper.createNewOutgoingMessage(randomId, null, peer, replyId, attachment = listOf(attachment))
        // The uploaded file is also cached under its server name, so the delivered message needn't download it back.
        disposables.add(send(pending) { RemoteFilesManager.startUpload(file.cacheFile, Messages.EmptyBox())
            .doOnSuccess { file.cacheFile.copyTo(file.copy(remote = it).cacheFile, true) }.flatMap { request(randomId, replyId, it) } }
            .subscribe({ Timber.d("Media ${pending.randomId} sent: $it") }, { Timber.e(it, "Media ${pending.randomId} not sent") }))
    }

    /** Sends the picture at [uri], scaled down, as a photo message. */
    fun sendPhotoMessage(uri: Uri) {
        val randomId = newRandomId(true)
        disposables.add(PictureLoader.createPhotoFromUri(uri, randomId, PHOTO_SIZE, PHOTO_SIZE, false)
            .subscribeOn(Schedulers.io())
            .subscribe({ photo ->
                sendMedia(randomId, PhotoAttachment(null, listOf(photo)), photo.attachmentFile) { id, reply, remote ->
                    chatViewModel.sendPhoto(peer, access.accessHash, reply, id, remote)
                }
            }, { Timber.e(it, "Photo $uri not read") }))
    }

    /** Copies the video at [uri] into the attachments folder, then sends it. */
    fun sendVideoMessage(uri: Uri) {
        val context = fragment.requireContext().applicationContext
        val randomId = newRandomId(true)
        disposables.add(Single.fromCallable {
            val resolver = context.contentResolver
            val size = resolver.openInputStream(uri)!!.use { input ->
                val target = AttachmentFile.createFile(randomId, RemoteFilesManager.FileType.VIDEO, "mp4")
                target.outputStream().use { input.copyTo(it) }
                target.length()
            }
            val file = AttachmentFile(size, RemoteFilesManager.FileType.VIDEO, null, randomId, "mp4")
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.cacheFile.path)
                fun meta(key: Int) = retriever.extractMetadata(key)?.toIntOrNull() ?: 0
                VideoAttachment(meta(MediaMetadataRetriever.METADATA_KEY_DURATION) / 1000, file, null,
                    resolver.getType(uri) ?: "video/mp4", null,
                    meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
            } finally {
                retriever.release()
            }
        }.subscribeOn(Schedulers.io()).subscribe({ video ->
            sendMedia(randomId, video, video.file) { id, reply, remote ->
                chatViewModel.sendVideo(peer, access.accessHash, reply, id, remote)
            }
        }, { Timber.e(it, "Video $uri not read") }))
    }

    /**
     * Copies the audio file at [uri] into the audio attachments folder and sends it through
     * [ChatViewModel.sendAudio], with its length in seconds and its MIME type.
     */
    fun sendAudioMessage(uri: Uri) {
        val resolver = fragment.requireContext().applicationContext.contentResolver
        val replyId = inputState.replyTo?.id?.toInt() ?: -1
        disposables.add(Single.fromCallable {
            val type = resolver.getType(uri) ?: "audio/mpeg"
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type) ?: File(uri.path ?: "").extension
            val file = File.createTempFile("audio", ".$extension", RemoteFilesManager.getAttachmentsDir(RemoteFilesManager.FileType.AUDIO))
            resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            val retriever = MediaMetadataRetriever()
            val millis = try {
                retriever.setDataSource(file.path)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toIntOrNull() ?: 0
            } catch (e: RuntimeException) {
                0
            } finally {
                retriever.release()
            }
            file to Messages.NameBox2().apply { count = millis / 1000; name = type }
        }.subscribeOn(Schedulers.io()).subscribe({ (file, attributes) ->
            chatViewModel.sendAudio(peer, access.accessHash, replyId, file, attributes)
            file.delete()
        }, { Timber.e(it, "Audio $uri not read") }))
    }

    fun sendLocationMessage(latLng: LatLng) {
        val replyId = inputState.replyTo?.id?.toInt() ?: -1
        val pending = MessagesHelper.createNewOutgoingMessage(newRandomId(true), null, peer, replyId,
            attachment = listOf(LocationAttachment(latLng.latitude, latLng.longitude)))
        disposables.add(send(pending) { chatViewModel.sendLocation(peer, access.accessHash, replyId, pending.randomId, latLng.latitude, latLng.longitude) }
            .subscribe({}, { Timber.e(it, "Location not sent") }))
    }

    /** Sends the user as a contact card: its id, name and phone. */
    fun sendContactMessage(user: User) {
        val contact = ContactAttachment(user.id, user.firstName, user.lastName, user.phone, 0)
        val pending = MessagesHelper.createNewOutgoingMessage(newRandomId(true), null, peer, -1, attachment = listOf(contact))
        disposables.add(send(pending) { chatViewModel.sendContact(peer, access.accessHash, -1, pending.randomId, contact) }
            .subscribe({}, { Timber.e(it, "Contact not sent") }))
    }

    /**
     * Called on each change of the input text: tells the peer that this user types, at most once
     * per [TYPING_INTERVAL_MS].
     */
    fun sendTyping(text: CharSequence) {
        val now = System.currentTimeMillis()
        if (text.isBlank() || now - lastTypingSentAt < TYPING_INTERVAL_MS) return
        lastTypingSentAt = now
        disposables.add(chatViewModel.sendTyping(peer, access.accessHash).subscribe({}, { Timber.e(it, "Typing in $peer not sent") }))
    }

    companion object {
        const val PRELOAD_THRESHOLD = 10
        const val PHOTO_SIZE = 1280
        const val TYPING_INTERVAL_MS = 5000L
    }
}
