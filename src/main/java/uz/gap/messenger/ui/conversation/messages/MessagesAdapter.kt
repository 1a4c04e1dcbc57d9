/*
 * Renders a conversation as RecyclerView rows, each a FrameLayout holding a MessageView and, in
 * selection mode, a CheckBox. Binding picks a rounded bubble background from the row's
 * PhantomMessage grouping flags, shows the sender photo for some incoming messages, and builds a
 * sized image request for the first photo, video or location attachment. Tap handling depends on
 * selection mode: taps go to onItemClick, otherwise a double tap asks for a reply, and a long
 * press opens an options dialog whose actions go to TargetHelper. Selection state is shared by
 * binding, the checkbox callback and setSelectionModeEnabled, and replaceItems clears it.
 * Listeners are installed when a row is attached to the window and removed when it is detached.
 */
package uz.gap.messenger.ui.conversation.messages

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import uz.gap.messenger.GapApplication
import uz.gap.messenger.dataLayer.Message
import uz.gap.messenger.dataLayer.MessagesHelper
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.SpannableKt
import uz.gap.messenger.media.attachment.LocationAttachment
import uz.gap.messenger.media.attachment.PhotoAttachment
import uz.gap.messenger.media.attachment.VideoAttachment
import uz.gap.messenger.thumbnail.AttachmentProvider
import uz.gap.messenger.thumbnail.BitmapHunter
import uz.gap.messenger.ui.messagestatus.PhantomMessage
import uz.gap.messenger.thumbnail.ImageRequest
import uz.gap.messenger.thumbnail.PictureLoader
import uz.gap.messenger.thumbnail.RemoteFilesManager
import uz.gap.messenger.ui.base.BaseRecyclerAdapter
import uz.gap.messenger.ui.conversation.views.MessagesListView
import uz.gap.messenger.ui.conversation.TargetHelper

/**
 * targetHelper receives the forward, edit, reply and delete actions chosen in the message options
 * dialog.
 */
class MessagesAdapter(
    val targetHelper: TargetHelper,
    val currentUserId: Long,
) : BaseRecyclerAdapter<MessagesAdapter.MessageHolder>() {
    
    companion object {
        
        /**
         * The Int overload truncates toward zero: 2 dp at density 2.625 gives 5.25, which becomes
         * 5 px.
         */
        private fun dpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density
        
        private fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).toInt()
        
        private fun dpToPx(view: View, dp: Int): Int = dpToPx(view.context, dp)
        
        /**
         * Each of the four rows holds one radius per corner, in GradientDrawable order: top-left,
         * top-right, bottom-right, bottom-left. Rows are indexed 0 single, 1 first, 2
         * first-and-last, 3 last. Incoming bubbles narrow their left corners to 4 dp. The values
         * are computed from the application context, so GapApplication must exist on first read,
         * and incomingDrawables forces that read when the companion initializes.
         */
        private val incomingBubbleRadii by lazy {
            val context = GapApplication.getInstance()
            arrayOf(
                floatArrayOf(dpToPx(context, 20f), dpToPx(context, 20f), dpToPx(context, 20f), dpToPx(context, 20f)),
                floatArrayOf(dpToPx(context, 4f), dpToPx(context, 20f), dpToPx(context, 20f), dpToPx(context, 20f)),
                floatArrayOf(dpToPx(context, 4f), dpToPx(context, 20f), dpToPx(context, 20f), dpToPx(context, 4f)),
                floatArrayOf(
                    dpToPx(context, 20f),
                    dpToPx(context, 20f),
                    dpToPx(context, 20f),
                    dpToPx(context, 4f)
                ),
            )
        }
        /**
         * This is the mirror of the incoming table: the narrowed 4 dp corners are on the right
         * side.
         */
        private val outgoingBubbleRadii by lazy {
            val context = GapApplication.getInstance()
            arrayOf(
                floatArrayOf(dpToPx(context, 20f), dpToPx(context, 20f), dpToPx(context, 20f), dpToPx(context, 20f)),
                floatArrayOf(dpToPx(context, 20f), dpToPx(context, 4f), dpToPx(context, 20f), dpToPx(context, 20f)),
                floatArrayOf(dpToPx(context, 20f), dpToPx(context, 4f), dpToPx(context, 4f), dpToPx(context, 20f)),
                floatArrayOf(
                    dpToPx(context, 20f),
                    dpToPx(context, 20f),
                    dpToPx(context, 4f),
                    dpToPx(context, 20f)
                ),
            )
        }
        
        /**
         * The header variants always narrow both top corners to 4 dp, whatever the position.
         */
        private val incomingBubbleRadiiWithHeader by lazy {
            val context = GapApplication.getInstance()
            arrayOf(
                floatArrayOf(dpToPx(context, 4f), dpToPx(context, 4f), dpToPx(context, 20f), dpToPx(context, 20f)),
                floatArrayOf(dpToPx(context, 4f), dpToPx(context, 4f), dpToPx(context, 20f), dpToPx(context, 20f)),
                floatArrayOf(dpToPx(context, 4f), dpToPx(context, 4f), dpToPx(context, 20f), dpToPx(context, 4f)),
                floatArrayOf(
                    dpToPx(context, 4f),
                    dpToPx(context, 4f),
                    dpToPx(context, 20f),
                    dpToPx(context, 4f)
                ),
            )
        }
        private val outgoingBubbleRadiiWithHeader by lazy {
            val context = GapApplication.getInstance()
            arrayOf(
                floatArrayOf(dpToPx(context, 4f), dpToPx(context, 4f), dpToPx(context, 20f), dpToPx(context, 20f)),
                floatArrayOf(dpToPx(context, 4f), dpToPx(context, 4f), dpToPx(context, 20f), dpToPx(context, 20f)),
                floatArrayOf(dpToPx(context, 4f), dpToPx(context, 4f), dpToPx(context, 4f), dpToPx(context, 20f)),
                floatArrayOf(dpToPx(context, 4f), dpToPx(context, 4f), dpToPx(context, 4f), dpToPx(context, 20f))
            )
        }
        
        /**
         * The four radii are expanded to the eight values GradientDrawable expects. i / 2 maps i =
         * 0 and 1 to corner 0, so each corner gets equal x and y radii. These are shared
         * prototypes, and rows receive new instances built from their constant state.
         */
        private val incomingDrawables = Array(4) { index ->
            GradientDrawable().also {
                it.cornerRadii =
                    FloatArray(8) { i ->
                        incomingBubbleRadii[index][i / 2]
                    }
                it.setColor(0xfffcfcfc.toInt())
            }
        }
        private val outgoingDrawables = Array(4) { index ->
            GradientDrawable().also {
                it.cornerRadii =
                    FloatArray(8) { i ->
                        outgoingBubbleRadii[index][i / 2]
                    }
                it.setColor(0xff0088cc.toInt())
            }
        }
        
        /**
         * position is a bitmask of ConversationItem flags. For example, start | end selects row 2,
         * and start alone selects row 1. A nonzero value with neither flag set returns the uniform
         * 20 dp row of outgoingBubbleRadii, whatever the direction or header.
         */
        fun getBubbleRadii(outgoing: Boolean, position: Int, withName: Boolean): FloatArray {
            return (if (outgoing) if (withName) outgoingBubbleRadiiWithHeader else outgoingBubbleRadii else if (withName) incomingBubbleRadiiWithHeader else incomingBubbleRadii).let {
                val start = ConversationItem.companion.firstFlag
                val end = ConversationItem.companion.secondFlag
                when {
                    position == 0 -> it[0]
                    (position and start) != 0 && (position and end) != 0 -> it[2] // First and last = both top and bottom
                    (position and start) != 0 -> it[1] // first : top
                    (position and end) != 0 -> it[3] // last : bottom
                    else -> outgoingBubbleRadii[0] // middle
                }
            }
        }
    }
    
    /**
     * The index mapping matches getBubbleRadii. For example, flags carrying only the start bit
     * pick index 1, which for an incoming bubble narrows the top-left corner.
     */
    private fun bubbleDrawableFor(outgoing: Boolean, flags: Int): GradientDrawable {
        val drawables = if (outgoing) outgoingDrawables else incomingDrawables
        val start = ConversationItem.companion.firstFlag
        val end = ConversationItem.companion.secondFlag
        val index = when {
            flags == 0 -> 0 // single
            (flags and start) != 0 && (flags and end) != 0 -> 2 // First and last = both top and bottom
            (flags and start) != 0 -> 1 // first : top
            (flags and end) != 0 -> 3 // last : bottom
            else -> 0 // middle
        }
        return drawables[index]
    }
    
    /**
     * This is set only while the adapter is attached. Long-press and checkbox handlers resolve
     * positions through it, so they do nothing, or see -1, when it is null.
     */
    private var parent: RecyclerView? = null
    /**
     * These are the rows in adapter-position order, and selections stores indices into this list.
     */
    val items = ArrayList<ConversationItem>()
    fun isSelectionModeEnabled(): Boolean = isSelectionMode
    /**
     * Each MessageView gets this callback when it is attached to the window, so a change reaches
     * visible rows only after they are reattached.
     */
    var userInteractionCallback: MessageView.UserInteractionWithMessage? = null
    
    /**
     * This is called with the tapped message after a double tap outside selection mode.
     */
    var onReplyRequested: ((Message) -> Unit)? = null
    
    private var onItemClick: ((ConversationItem) -> Unit)? = null
    
    /** [listener] gets the rows tapped while selection mode is on. */
    fun setOnItemClick(listener: (ConversationItem) -> Unit) {
        onItemClick = listener
    }
    
    /** Shows [newItems] in place of the current rows; the selection is dropped with them. */
    fun replaceItems(newItems: List<ConversationItem>) {
        items.clear()
        items.addAll(newItems)
        selections.clear()
        // There is no diffing, so every visible row is rebound.
        notifyDataSetChanged()
    }
    
    override fun getItemCount() = items.size
    
    /**
     * Clearing the drawables stops a recycled view from holding images of its previous message.
     */
    override fun onViewRecycled(holder: MessageHolder) {
        super.onViewRecycled(holder)
        holder.messageView.photoDrawable = null
        holder.messageView.videoDrawable = null
        holder.messageView.locationDrawable = null
    }
    
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.parent = recyclerView
    }
    
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        
        this.parent = null
    }
    
    /**
     * viewType is ignored, so every row gets the same frame and MessageView built in code.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        val holder = MessageHolder(parent.context)
        return holder
    }
    
    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        val message2 = items[position].message
        val phantom = items[position].phantomMessage
        // A new Drawable is made per row so views do not share one Drawable object. phantom.flags
        // chooses the corner shape.
        holder.messageView.messageBackground =
            bubbleDrawableFor(
                message2.isOut,
                phantom.flags
            ).constantState!!.newDrawable()
        holder.messageView.messageId = message2.id
        holder.messageView.phantomMessageLayout = phantom
        // The drawables are cleared before setAttachments so a rebound row does not keep the
        // previous message's images.
        holder.messageView.photoDrawable = null
        holder.messageView.videoDrawable = null
        holder.messageView.locationDrawable = null
        // The sender photo shows only when all three hold: peer type is 1, the message is
        // incoming, and the sender is present in additionalUsers.
        holder.messageView.isUserPhotoEnabled =
            message2.peer.type == 1 &&
                    !message2.isOut &&
                    phantom.additionalUsers[message2.fromId] != null
        
        if (holder.messageView.isUserPhotoEnabled) {
            // The non-null assertion relies on the lookup checked in the condition just above.
            val user = phantom.additionalUsers[message2.fromId]!!
            holder.setUser(user)
        }
        
        // This must run before setShowCheckbox, which copies the gravity set here to place the
        // checkbox on the same side.
        holder.setReceivedMessage(!MessagesHelper.isOutgoing(message2))
        holder.messageView.setAttachments(message2.attachments, message2.peer.type, imageRequestFor(message2, phantom))
        if (!isSelectionMode) {
            holder.setShowCheckbox(false, false)
        } else {
            holder.setShowCheckbox(true, selections.contains(position))
            // A CheckBox newly created by setShowCheckbox has no listener, so the listener is
            // attached here.
            holder.checkBox?.setOnCheckedChangeListener(selectionCallback)
        }
    }
    
    /**
     * A new listener object is made on every attach, so its tap count starts over each time.
     */
    override fun onViewAttachedToWindow(holder: MessageHolder) {
        super.onViewAttachedToWindow(holder)
        // a second tap within 500 ms asks for a reply to the message
        holder.itemView.setOnClickListener(
            object : View.OnClickListener {
                private var clickCount = 0
                private var lastClickTime: Long = 0
                
                override fun onClick(view: View?) {
                    // The position is read at tap time rather than bind time, so it stays correct
                    // after items move.
                    val position = holder.adapterPosition
                    if (position == RecyclerView.NO_POSITION) return
                    if (isSelectionMode) {
                        onItemClick?.invoke(items[position])
                        return
                    }
                    // Example: taps at 1000 ms and 1300 ms give count 1, then 2, which requests a
                    // reply and resets to 0. A third tap at 1600 ms then only brings the count
                    // back to 1.
                    if (System.currentTimeMillis() - lastClickTime > 500)
                        clickCount = 1
                    else
                        clickCount++
                    if (clickCount >= 2) {
                        val message = items[position].message
                        onReplyRequested?.invoke(message)
                        clickCount = 0
                    }
                    
                    lastClickTime = System.currentTimeMillis()
                }
            }
        )
        holder.messageView.userInteractionListener = userInteractionCallback
        holder.itemView.setOnLongClickListener(performLongPressAction)
        holder.checkBox?.setOnCheckedChangeListener(selectionCallback)
    }
    
    /**
     * Clearing the listeners stops detached rows from calling back into the adapter or holding its
     * selection callback.
     */
    override fun onViewDetachedFromWindow(holder: MessageHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.messageView.userInteractionListener = null
        holder.itemView.setOnClickListener(null)
        holder.itemView.setOnLongClickListener(null)
        holder.checkBox?.setOnCheckedChangeListener(null)
    }
    
    /**
     * The position is resolved through the attached RecyclerView. When that is missing or the
     * position is unknown, false is returned so the long press is not consumed.
     */
    private val performLongPressAction = object : View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean {
            parent?.apply {
                val i = getChildAdapterPosition(view)
                if (i == RecyclerView.NO_POSITION) return@apply
                // showMessageOptions returns true once the options dialog is shown, so the long
                // click is reported as consumed.
                return@onLongClick showMessageOptions(context, i)
            }
            return false
        }
    }
    
    /**
     * Only rows whose view type is 0 get a menu. For any other type, false is returned and no
     * dialog is shown.
     */
    public fun showMessageOptions(context: Context, messageIndex: Int): Boolean {
        if (getItemViewType(messageIndex) != 0)
            return false
        // The labels double as action keys: the dialog listener lowercases the chosen label and
        // matches it against these same strings, so a label and its branch must stay identical.
        val options = arrayOf("forward", "reply", "edit", "copy", "delete", "delete cache")
        val message = items[messageIndex].message
        // "delete cache" appears only for attachment content that RemoteFilesManager already holds.
        val actions = options.filter {
            when (it) {
                "forward" -> MessagesHelper.canForward(message)
                "reply" -> MessagesHelper.isMessageSent(message)
                "edit" -> MessagesHelper.canEdit(message)
                "copy" -> !message.message.isNullOrEmpty()
                "delete" -> MessagesHelper.isMessageSent(message)
                "delete cache" -> cachedAttachment(message) != null
                else -> true
            }
        }.map {
            // Example: "delete cache" is shown as "Delete cache" with a black span, and the
            // listener's toString().lowercase() turns it back into "delete cache".
            SpannableKt.withForegroundColor(it.replaceFirstChar { c -> c.uppercaseChar() }, 0xff000000.toInt())
        }
        // which indexes the filtered actions list, not options, so the position in the dialog maps
        // to the remaining labels only.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            when (actions[which].toString().lowercase()) {
                "forward" -> {
                    targetHelper.forwardMessage(message)
                    timber.log.Timber.e("Forward Messages Adapter")
                }
                "copy" -> {
                    ContextCompat.getSystemService(
                        context,
                        ClipboardManager::class.java
                    )?.setPrimaryClip(
                        ClipData.newPlainText("copy of message", message.message)
                    )
                }
                "edit" -> {
                    targetHelper.editMessage(message)
                }
                "reply" -> {
                    // The reply is set with 0 as the first argument.
                    targetHelper.setReplyingMessage(0, message)
                }
                "delete" -> targetHelper.deleteMessage(message)
                "delete cache" -> {
                    // The file is fetched again the next time the message needs it.
                    cachedAttachment(message)?.cacheFile?.delete()
                    // The row is rebound so it reflects the missing file.
                    notifyItemChanged(messageIndex)
                }
            }
        }
        AlertDialog.Builder(context).also {
            it.setItems(actions.toTypedArray(), listener)
            it.setTitle("Choose Message Action")
            it.setCancelable(true)
        }.show()
        return true
    }
    
    /** How the message's photo, video thumbnail or map is drawn: cropped to its place in the layout. */
    private fun imageRequestFor(message: Message, phantom: PhantomMessage): BitmapHunter.BitmapRequestOptions? {
        // Only the first attachment is considered. A photo needs both the photo file and the
        // preview file, or no request is made.
        val media = message.attachments.firstOrNull() ?: return null
        val (bounds, source) = when (media) {
            is PhotoAttachment -> phantom.photo.bounds to BitmapHunter.BitmapRequestOptions.Source.Photo(
                media.photoFile?.attachmentFile ?: return null, media.previewFile?.attachmentFile ?: return null)
            is VideoAttachment -> phantom.video.bounds to BitmapHunter.BitmapRequestOptions.Source.Video(
                media.file, media.generatedThumbFile(), media.thumbnail?.attachmentFile)
            is LocationAttachment -> phantom.geo.bounds to BitmapHunter.BitmapRequestOptions.Source.Location(media.latitude, media.longitude)
            else -> return null
        }
        // The bounds come from the precomputed phantom layout, so the bitmap is requested at the
        // size it is drawn and center-cropped.
        return BitmapHunter.BitmapRequestOptions(bounds.width(), bounds.height(), centerCrop = true, source = source, peer = message.peer)
    }
    
    /** The downloaded file of the message's attachment, or null when there is none. */
    private fun cachedAttachment(message: Message) = message.attachments.filterIsInstance<AttachmentProvider>()
        .firstOrNull()?.attachment?.takeIf { RemoteFilesManager.isAlreadyCached(it) }
    
    /**
     * When this is false, checking a row unchecks the previously selected one. Here it is fixed at
     * true.
     */
    private val isMultiSelectionMode = true
    private var isSelectionMode = false
    /**
     * These are adapter positions in the order they were checked, not message ids, so they are
     * only valid for the current items. replaceItems clears them for that reason.
     */
    private val selections = ArrayList<Int>()
    
    /**
     * The position comes from the checkbox's parent frame, which is the row's itemView, and is -1
     * while detached.
     */
    private val selectionCallback = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            val cb = buttonView?.parent as View
            val i = parent?.getChildAdapterPosition(cb) ?: -1
            if (!isMultiSelectionMode && selections.isNotEmpty() && selections.last() != i) {
                selections.last().also {
                    // On a list of Int, Kotlin's remove takes the element, so this removes that
                    // position value rather than the entry at that index.
                    selections.remove(it)
                    notifyItemChanged(it)
                }
            }
            if (i >= 0)
                // A position is added each time a check turns on and removed by value when it
                // turns off.
                if (isChecked) selections.add(i)
                else selections.remove(i)
            
        }
    }
    
    /**
     * A LinkedHashMap keeps the check order, and a position checked twice collapses into one
     * entry.
     */
    fun getSelectedMessages(): Map<Int, Message> {
        val temp = LinkedHashMap<Int, Message>()
        selections.forEach {
            temp[it] = items[it].message
        }
        return temp
    }
    
    /**
     * recyclerView.parent must be a MessagesListView, or the cast throws. The listener is notified
     * before isSelectionMode changes. Only visible children are updated here; off-screen rows pick
     * up the state in onBindViewHolder. Disabling the mode clears the selection.
     */
    fun setSelectionModeEnabled(recyclerView: RecyclerView, enable: Boolean) {
        (recyclerView.parent as MessagesListView).onSelectionStateChanged?.invoke(enable)
        isSelectionMode = enable
        if (!enable) selections.clear()
        for (holder in (0 until recyclerView.childCount).map { recyclerView.getChildViewHolder(recyclerView.getChildAt(it)) }) {
            (holder as MessageHolder).run {
                if (!isSelectionMode) setShowCheckbox(
                    false,
                    false
                ) else setShowCheckbox(true, selections.contains(adapterPosition)).also {
                    checkBox?.setOnCheckedChangeListener(selectionCallback)
                }
            }
        }
    }
    
    /**
     * The frame always has the MessageView at index 0, plus a CheckBox at index 1 only while one
     * is shown. The checkBox getter relies on that child count.
     */
    class MessageHolder(context: Context) : BaseRecyclerAdapter.LifecycleViewHolder(createFrame(context)) {
        
        companion object {
            /**
             * A new FrameLayout has no layout params, so MarginLayoutParams are created: width -1
             * matches the parent, height -2 wraps the content, with 2 dp top and left margins.
             */
            fun createFrame(context: Context): FrameLayout {
                val frame = FrameLayout(context)
                val params =
                    frame.layoutParams as? ViewGroup.MarginLayoutParams
                        ?: ViewGroup.MarginLayoutParams(-1, -1)
                frame.layoutParams = params
                params.run {
                    width = -1
                    height = -2
                    topMargin = dpToPx(context, 2)
                    leftMargin = dpToPx(context, 2)
                }
                frame.layoutParams = params
                
                frame.addView(
                    MessageView(context),
                    FrameLayout.LayoutParams(
                        WRAP_CONTENT,
                        WRAP_CONTENT
                    )
                )
                return frame
            }
            
            /**
             * messageView must be the direct child of a row frame from createFrame.
             */
            fun findHolder(view: RecyclerView, messageView: MessageView): MessageHolder {
                return view.getChildViewHolder(messageView.parent as View) as MessageHolder
            }
        }
        
        private val frame = itemView as FrameLayout
        val messageView = frame.getChildAt(0) as MessageView
        val checkBox: CheckBox? get() = if (frame.childCount == 1) null else frame.getChildAt(1) as CheckBox
        
        /**
         * Placeholder info is set and the old picture cleared before loading. The photo is then
         * observed with the holder as lifecycle owner, requested at the current width of
         * userPhoto's bounds.
         */
        fun setUser(user: User) {
            messageView.userPhoto.placeholder().setInfo(user)
            messageView.userPhoto.setPhoto(user.photo)
            messageView.userPhoto.setPicture(null)
            user.photo?.also {
                PictureLoader.getPictureLiveData(
                    it, ImageRequest(
                        true,
                        messageView.userPhoto.bounds.width()
                    )
                ).observe(this, messageView.userPhoto.imageTarget())
            }
        }
        
        /**
         * Gravity is left for received messages and right for sent ones. setShowCheckbox reads
         * this value.
         */
        fun setReceivedMessage(received: Boolean) {
            val layoutParam = messageView.layoutParams as FrameLayout.LayoutParams
            layoutParam.gravity = if (received) Gravity.LEFT else Gravity.RIGHT
            messageView.requestLayout()
        }
        
        /**
         * When shown, a 48 dp box sits on the bubble's side, and the bubble is pushed 56 dp away
         * from that side. At density 2 that is 96 px and 112 px. Hiding resets both margins and
         * removes the box, so the next show creates a fresh CheckBox.
         */
        fun setShowCheckbox(show: Boolean, checked: Boolean) {
            val layoutParam = messageView.layoutParams as FrameLayout.LayoutParams
            if (show) (checkBox ?: CheckBox(itemView.context)).run {
                isChecked = checked
                
                val width = dpToPx(itemView, 48); val height = dpToPx(itemView, 48)
                val lp = run {
                    layoutParams as? FrameLayout.LayoutParams
                        ?: FrameLayout.LayoutParams(-1, -1)
                }
                layoutParams = lp
                lp.width = width
                lp.height = height
                lp.gravity = layoutParam.gravity
                layoutParam.leftMargin = 0; layoutParam.rightMargin = 0
                if (layoutParam.gravity == Gravity.LEFT) layoutParam.leftMargin =
                    dpToPx(itemView, 56)
                else
                    layoutParam.rightMargin = dpToPx(itemView, 56)
                layoutParams = lp
                // The check keeps a reused CheckBox from being added to the frame twice.
                if (frame.indexOfChild(this) < 0)
                    frame.addView(this)
                frame.requestLayout()
            } else if (checkBox != null) checkBox?.also {
                it.setOnCheckedChangeListener(null); layoutParam.run {
                    leftMargin = 0; rightMargin = 0
                }
                // Index 1 is the CheckBox, because the frame holds only the MessageView and this
                // box.
                frame.removeViewAt(1)
                frame.requestLayout()
            }
            
        }
    }
}
