/*
 * Shows a conversation's items in a bottom-anchored RecyclerView inside a FrameLayout, and serves
 * as its own LifecycleOwner, moving to STARTED on attach, STOPPED on detach and DESTROYED in
 * destroy. setTargetHelper must run before any method that reads the adapter or targetHelper,
 * because both are lateinit and assigned only there. Taps on a MessageView are mapped back to
 * their list item through the holder's adapter position. Audio, photo and video taps are handled
 * here by downloading or playing. Other taps go to messagesListCallBack. The scroll listener
 * reports the newest visible message as read on downward scrolls and asks targetHelper for older
 * history on upward ones.
 */
package uz.gap.messenger.ui.conversation.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber
import uz.gap.messenger.GapApplication
import uz.gap.messenger.thumbnail.AudioHydraHead
import uz.gap.messenger.thumbnail.RemoteFilesManager
import uz.gap.messenger.thumbnail.RemoteFilesManager.FileType
import uz.gap.messenger.dataLayer.Message
import uz.gap.messenger.ext.ExtensionsKt
import uz.gap.messenger.media.attachment.AudioAttachment
import uz.gap.messenger.media.attachment.ContactAttachment
import uz.gap.messenger.media.attachment.LocationAttachment
import uz.gap.messenger.media.attachment.PhotoAttachment
import uz.gap.messenger.media.attachment.VideoAttachment
import uz.gap.messenger.ui.controllers.UserViewModel
import uz.gap.messenger.ui.conversation.TargetHelper
import uz.gap.messenger.ui.conversation.cells.HeaderItemDecoration
import uz.gap.messenger.ui.conversation.messages.ConversationItem
import uz.gap.messenger.ui.conversation.messages.MessageView
import uz.gap.messenger.ui.conversation.messages.MessagesAdapter
import uz.gap.messenger.ui.fragments.VideoPlayerFragment

class MessagesListView(context: Context) : FrameLayout(context), LifecycleOwner {
    private val linearLayoutManager: LinearLayoutManager by lazy {
        // reverseLayout is true, so adapter position 0 is drawn at the bottom, and with items
        // ordered newest first the newest message sits at the bottom edge.
        LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
    }
    private val recyclerView: RecyclerView by lazy {
        RecyclerView(context).apply {
            // Without an item animator, replacing the whole item list redraws at once instead of
            // animating each change.
            overScrollMode = RecyclerView.OVER_SCROLL_ALWAYS
            clipToPadding = false
            layoutManager = linearLayoutManager
            itemAnimator = null
            layoutAnimation = null
            // Adds 8dp of bottom padding; because clipToPadding is false, items still scroll
            // through that padded strip rather than being cut off at it.
            setPadding(0, 0, 0, (8 * resources.displayMetrics.density).toInt())
            // Inside this FrameLayout subclass, LayoutParams means FrameLayout.LayoutParams, so a
            // fresh view with no params fills the parent.
            layoutParams = (layoutParams as? LayoutParams) ?: LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            )
        }
    }
    /**
     * Read once at construction and handed to every adapter that setTargetHelper builds.
     */
    private val currentUserId = GapApplication.getProvider().of(UserViewModel::class.java).currentUserId
    private lateinit var targetHelper: TargetHelper
    /**
     * Assigned only in setTargetHelper; reading it earlier throws
     * UninitializedPropertyAccessException, which is why clear checks isInitialized.
     */
    internal lateinit var adapter: MessagesAdapter
    fun getMessageItems(): List<ConversationItem> = adapter.items
    fun getMessagesCount(): Int = adapter.items.size
    fun getSelections(): Map<Int, Message> = adapter.getSelectedMessages()

    /**
     * Shows [items], newest first. A reader at the newest message stays there as new ones arrive;
     * one scrolled up into history keeps the position.
     */
    fun setMessages(items: List<ConversationItem>) {
        // Read before the replace so it reflects where the reader was. For example, first visible
        // position 0 scrolls back to 0 after the new list lands, while position 5 leaves the
        // scroll alone. An empty list reports -1 and also counts as at bottom.
        val atBottom = isUserWaitingNewMessages()
        adapter.replaceItems(items)
        if (atBottom) recyclerView.scrollToPosition(0)
    }

    /** Empties the list and ends this view's lifecycle, with the screen. */
    fun clear() {
        // Guarded so clear can run even if setTargetHelper never did.
        if (::adapter.isInitialized) adapter.replaceItems(emptyList())
        destroy()
    }
    /**
     * Declared above the init block, so it already exists when init sets its first state; property
     * initializers and init blocks run in source order.
     */
    private val viewLifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    override fun getLifecycle(): LifecycleRegistry = viewLifecycleRegistry
    var messagesListCallBack: MessagesListCallBack? = null
    var onSelectionStateChanged: ((Boolean) -> Unit)? = null
    /**
     * Translation is applied to the inner RecyclerView only, so the FrameLayout itself keeps its
     * position while the list slides.
     */
    override fun getTranslationY(): Float = recyclerView.translationY
    override fun setTranslationY(translationY: Float) {
        recyclerView.translationY = translationY
    }

    init {
        // Touching recyclerView here runs its lazy initializer, which also creates the layout
        // manager.
        addView(recyclerView)
        viewLifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // scrollListener is initialized later in construction than this init block, but it is only
        // used here, after construction, so it is never null at this point.
        addOnScrollListener(scrollListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // Removed on detach, so a detached list makes no read or history calls.
        removeOnScrollListener(scrollListener)
    }

    fun firstVisibleItemPosition(): Int = linearLayoutManager.findFirstVisibleItemPosition()

    /**
     * Less than or equal to zero covers both the newest item (0) and NO_POSITION (-1) when nothing
     * is laid out.
     */
    fun isUserWaitingNewMessages(): Boolean = firstVisibleItemPosition() <= 0

    fun lastVisibleItemPosition(): Int = linearLayoutManager.findLastVisibleItemPosition()

    fun isSelectionModeEnabled(): Boolean = adapter.isSelectionModeEnabled()

    fun isSelectionMode(): Boolean = isSelectionModeEnabled()

    fun setSelectionModeEnabled(enabled: Boolean) {
        adapter.setSelectionModeEnabled(
            recyclerView,
            enabled,
        )
    }

    fun setTargetHelper(helper: TargetHelper) {
        // Builds the adapter that every list, selection and scroll method reads, and wires all
        // message interactions to it.
        adapter = MessagesAdapter(
            helper,
            currentUserId,
        )

        adapter.userInteractionCallback = object : MessageView.UserInteractionWithMessage {
            override fun onUserPhotoClicked(view: MessageView) {
                // getOrNull skips the click when the holder has no adapter position (-1).
                val holder = MessagesAdapter.MessageHolder.findHolder(recyclerView, view)
                // Opens the sender's profile through the same callback used for forwarded
                // messages.
                adapter.items.getOrNull(holder.adapterPosition)?.message?.let {
                    messagesListCallBack?.onUserAvatarClicked(it.fromId)
                }
            }

            override fun onReplyClicked(view: MessageView) {
                val holder = MessagesAdapter.MessageHolder.findHolder(recyclerView, view)

                // Returns without doing anything if the holder no longer maps to an item.
                val it1 = adapter.items.getOrNull(holder.adapterPosition)?.message ?: return

                // replyToId is widened to Long to compare with message ids; the index found is an
                // adapter position in this same list, so it can be scrolled to directly.
                val replyIndex = adapter.items.indexOfFirst {
                    it.message.id == it1.replyToId.toLong()
                }
                if (replyIndex >= 0) {
                    recyclerView.smoothScrollToPosition(replyIndex)
                } else {
                    // Shown when the replied-to message is not among the items currently loaded.
                    Toast.makeText(context, "Looks like text not loaded yet or deleted", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onLocationClicked(view: MessageView) {
                val holder = MessagesAdapter.MessageHolder.findHolder(recyclerView, view)

                val it1 = adapter.items.getOrNull(holder.adapterPosition)?.message ?: return

                // Only the first location attachment of the message is reported.
                val locationAttachment = it1.attachments.filterIsInstance<LocationAttachment>().firstOrNull { it != null }
                if (locationAttachment != null) {
                    messagesListCallBack?.onLocationMessageClicked(locationAttachment, it1.id)
                }
            }

            override fun onLongPressed(view: MessageView) {
                val holder = MessagesAdapter.MessageHolder.findHolder(recyclerView, view)
                // A holder being removed has NO_POSITION, and the options menu is skipped for it.
                if (holder.adapterPosition != RecyclerView.NO_POSITION) adapter.showMessageOptions(view.context, holder.adapterPosition)
            }

            override fun onAudioClicked(view: MessageView) {
                handleAudioPlayback(view)
            }

            @SuppressLint("CheckResult")
            private fun handleAudioPlayback(view: MessageView) {
                val holder = MessagesAdapter.MessageHolder.findHolder(recyclerView, view)
                // One tap handler acts three ways: it cancels a running download, starts a missing
                // one, or controls playback once the file is cached.
                val it1 = adapter.items.getOrNull(holder.adapterPosition)?.message ?: return
                Timber.d("Did press playback ${it1.id}")
                val audioAttachment = it1.attachments.filterIsInstance<AudioAttachment>().firstOrNull()
                if (audioAttachment != null) {
                    val remoteRequest = RemoteFilesManager.getRunningTask(audioAttachment.file)
                    if (remoteRequest != null) {
                        RemoteFilesManager.cancel(audioAttachment.file.cacheFile)
                    } else if (!RemoteFilesManager.isAlreadyCached(audioAttachment.file)) {
                        RemoteFilesManager.download(
                            audioAttachment.file,
                            audioAttachment.file.fileType,
                        ).subscribe({}, { Timber.e(it, "Audio ${it1.id} not downloaded") })
                    } else {
                        val currentProgress = AudioHydraHead.INSTANCE.currentProgress?.messageId
                        // Playback toggles per message: a tap on message 42 while nothing or
                        // another message is loaded starts 42, a second tap pauses it, and a third
                        // resumes it.
                        if (currentProgress == null || currentProgress != it1.id) {
                            AudioHydraHead.INSTANCE.playAudio(it1.id, audioAttachment)
                        } else if (AudioHydraHead.INSTANCE.isPlaying) {
                            AudioHydraHead.INSTANCE.pausePlayback()
                        } else {
                            AudioHydraHead.INSTANCE.resumePlayback()
                        }
                    }
                }
            }

            override fun onContactClicked(view: MessageView) {
                val holder = MessagesAdapter.MessageHolder.findHolder(recyclerView, view)
                val message = adapter.items.getOrNull(holder.adapterPosition)?.message ?: return
                val contactAttachments = message.attachments.filterIsInstance<ContactAttachment>().firstOrNull()
                if (contactAttachments != null) {
                    // Only the first contact attachment's uid is passed, with the message id.
                    messagesListCallBack?.onContactMessageClicked(contactAttachments.uid, message.id)
                }
            }

            override fun onPhotoClicked(view: MessageView) {
                val holder = MessagesAdapter.MessageHolder.findHolder(recyclerView, view)

                val message = adapter.items.getOrNull(holder.adapterPosition)?.message ?: return
                val photoAttachment = message.attachments.filterIsInstance<PhotoAttachment>().firstOrNull()

                if (photoAttachment != null) {
                    Timber.d("Photos: ${photoAttachment.photoFiles.map { it.attachmentFile.remotePath }}")
                    Timber.d("didPressPhotoAttachment->MessageId: ${message.id}")
                    Timber.d("Attachment pressed: ${photoAttachment.attachmentFile.file.length()}, ${photoAttachment.attachmentFile.name}, ${photoAttachment.attachmentFile.file.absolutePath}")

                    // An uncached photo starts a download for the current target's type; a cached
                    // one reports the click only when the fragment has a root view.
                    if (!RemoteFilesManager.isAlreadyCached(photoAttachment.attachmentFile)) {
                        RemoteFilesManager.startAutomaticDownload(photoAttachment, FileType.PHOTO, targetHelper.getTarget().type, true)
                    } else {
                        val rect = Rect()
                        val parent = targetHelper.fragment.view as ViewGroup?
                        if (parent != null) {
                            parent.offsetDescendantRectToMyCoords(holder.messageView, rect)
                            val messageLayout = view.phantomMessageLayout.layout
                            rect.offset(messageLayout.bounds.left, messageLayout.bounds.top)
                            ExtensionsKt.extendRectRight(rect, messageLayout.width)
                            ExtensionsKt.extendRectBottom(rect, messageLayout.height)
                            messagesListCallBack?.onImageMessageClicked(message.id)
                        }
                    }
                }
            }

            override fun onCallClicked(view: MessageView) {
                messagesListCallBack?.onCallMessageClicked()
            }

            override fun onVideoClicked(view: MessageView) {
                val holder = MessagesAdapter.MessageHolder.findHolder(recyclerView, view)
                // Returns when the holder no longer maps to an item; only the first video
                // attachment is considered.
                val videoAttachment = (adapter.items.getOrNull(holder.adapterPosition) ?: return).message.attachments.filterIsInstance<VideoAttachment>().firstOrNull()
                if (videoAttachment != null) {
                    // The cache check and the player both work from the attachment itself;
                    // playback starts only once attachment2 is cached.
                    if (!RemoteFilesManager.isAlreadyCached(videoAttachment.attachment2)) {
                        RemoteFilesManager.startAutomaticDownload(videoAttachment, FileType.VIDEO, targetHelper.getTarget().type, true)
                    } else {
                        VideoPlayerFragment.play(context, videoAttachment)
                    }
                }
            }

            override fun onForwardClicked(view: MessageView) {
                val holder = MessagesAdapter.MessageHolder.findHolder(recyclerView, view)
                // For a forwarded message this opens the original author's profile; non-forwarded
                // messages do nothing.
                adapter.items.getOrNull(holder.adapterPosition)?.message?.forwardInfo?.let {
                    messagesListCallBack?.onUserAvatarClicked(it.fromId)
                }
            }
        }
        // A double tap on a message starts a reply to it.
        adapter.onReplyRequested = { helper.setReplyingMessage(0, it) }
        // The interaction handlers read targetHelper only when a tap arrives, so assigning it
        // after building them is enough.
        this.targetHelper = helper
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(HeaderItemDecoration(context))
    }

    fun addOnScrollListener(listener: RecyclerView.OnScrollListener) {
        recyclerView.addOnScrollListener(listener)
    }

    fun removeOnScrollListener(listener: RecyclerView.OnScrollListener) {
        recyclerView.removeOnScrollListener(listener)
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int,
        ) {
            super.onScrolled(
                recyclerView,
                dx,
                dy,
            )
            // With the reversed layout, a positive dy moves toward newer messages. The smallest
            // visible position is the newest message on screen, and it is reported as last read.
            // The early return keeps the history check from running.
            if (dy > 0) { // Scrolled down
                val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                // Skips NO_POSITION (-1) when no item is visible.
                if (firstVisibleItemPosition >= 0) {
                    targetHelper.onLastReadMessageChanged(getMessageItems()[firstVisibleItemPosition].message)
                }
                return
            }
            // Preloading older history runs only for the conversation on screen.
            if (!targetHelper.isCurrentConversation() || adapter.items.isEmpty()) {
                return
            }
            if (dy < 0) { // Scrolled up
                // The first argument is how many items lie above the viewport. For example, 50
                // items with position 45 as the last fully visible one gives 5. If no item is
                // fully visible, the -1 result gives 51. The oldest loaded message, the list's
                // last item, is passed as the anchor.
                val lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                targetHelper.preloadHistoryIfNeeded(getMessagesCount() - lastVisibleItemPosition, getMessageItems().last().message)
            }
        }
    }

    fun destroy() {
        // Jumps straight to DESTROYED without passing through ON_STOP.
        viewLifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    /**
     * Implemented by the host, which receives the taps this view does not handle itself; every
     * method is optional to call since the property may be null.
     */
    interface MessagesListCallBack {
        fun onUserAvatarClicked(userId: Long)

        fun onContactMessageClicked(
            userId: Long,
            mid: Long,
        )

        fun onLocationMessageClicked(
            locationAttachment: LocationAttachment,
            mid: Long,
        )

        /**
         * Only the message id is reported; the host resolves the image itself.
         */
        fun onImageMessageClicked(mid: Long)

        fun onCallMessageClicked()
    }

    companion object
}
