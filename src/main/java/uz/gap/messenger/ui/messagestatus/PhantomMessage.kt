/*
 * Works out a message bubble's layout once, in the constructor. It first looks up the users the
 * headers need. It then stacks the visible parts from a running y at a shared side padding, and
 * sizes the bubble from the widest part and the final y. Text-like parts get a Label fitted to the
 * inner width, and the audio part gets its own AudioComponent; photo, video and location get only
 * bounds. draw walks components in order, lets the cell's drawer paint each part, and falls back
 * to the part's component or a grey rounded placeholder. setCollapseFlags only stores the flags;
 * the layout does not read them.
 */
package uz.gap.messenger.ui.messagestatus

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.view.View
import uz.gap.messenger.GapApplication
import uz.gap.messenger.call.CallDiscardReason
import uz.gap.messenger.dataLayer.Dialog2
import uz.gap.messenger.dataLayer.Message2
import uz.gap.messenger.dataLayer.MessagesHelper
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.media.attachment.ActionAttachment
import uz.gap.messenger.media.attachment.AudioAttachment
import uz.gap.messenger.media.attachment.ContactAttachment
import uz.gap.messenger.media.attachment.LocationAttachment
import uz.gap.messenger.media.attachment.PhotoAttachment
import uz.gap.messenger.media.attachment.VideoAttachment
import uz.gap.messenger.thumbnail.RemoteFilesManager
import kotlin.math.max
import kotlin.math.min

/**
 * The layout of one message, worked out once: the parts of its bubble (sender, forward and reply
 * headers, the attachment, the text, the time) with their places, and the bubble's size. The cell
 * measures and draws from it and finds the part under a tap in [components].
 */
class PhantomMessage(val message: Message2, val dialog: Dialog2, collapseFlags: Int) {

    /** A part of the bubble, in bubble coordinates; its [key] says what a tap on it opens. */
    class CachedUiComponent(val key: String, val name: String = key) {
        /**
         * In bubble pixels. place sets it from the running y, and the status part is later moved
         * right along its row.
         */
        val bounds = Rect()
        /**
         * Only parts passed to place become visible; draw skips the rest, and layout picks the
         * first visible picture part.
         */
        var visible = false
        val width: Int get() = bounds.width()
        val height: Int get() = bounds.height()

        /** What draws the part when the cell has no picture for it. */
        var component: UiComponent? = null

        /** For a video: its file is cached, so it plays. */
        var isDownloaded = false

        /** For an audio: where the transfer ring goes, from the part's top left. */
        val progressPosition = Point()

        /**
         * The name followed by the bounds, for logs.
         */
        override fun toString() = "$name$bounds"
    }

    /** An audio message: the play button, the played part and the time in seconds. */
    class AudioComponent(private val density: Float) : UiComponent() {
        /**
         * When true, the round button is not drawn, leaving room for the transfer ring at
         * progressPosition.
         */
        var isProgressVisible = false
        /**
         * The duration in seconds, shown under the line as m:ss.
         */
        var targetState = 0f
        var isPlaying = false
        /**
         * The played share from 0 to 1; values outside that range are clamped when drawn.
         */
        var progress = 0f
        var isOutgoing = false
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * density }
        private val sign = Path()

        /**
         * Its bounds come from place, so fitting has nothing to do.
         */
        override fun onFitToSize() = true

        override fun onDraw(canvas: Canvas) {
            val radius = 18 * density
            // The button is a circle of radius 18dp, halfway down the part and touching its left
            // edge. For a 48dp part at density 2, cy is 48 px and the circle spans x from 0 to 72.
            val cy = bounds.height() / 2f
            // An outgoing bubble gets a white circle with a blue sign, and a received one a blue
            // circle with a white sign. The line and the time use the circle's colour.
            val accent = if (isOutgoing) Color.WHITE else BLUE
            if (!isProgressVisible) {
                paint.color = accent
                canvas.drawCircle(radius, cy, radius, paint)
                paint.color = if (isOutgoing) BLUE else Color.WHITE
                if (isPlaying) {
                    canvas.drawRect(radius - 6 * density, cy - 6 * density, radius - 2 * density, cy + 6 * density, paint)
                    canvas.drawRect(radius + 2 * density, cy - 6 * density, radius + 6 * density, cy + 6 * density, paint)
                } else {
                    sign.reset()
                    sign.moveTo(radius - 5 * density, cy - 7 * density)
                    sign.lineTo(radius + 7 * density, cy)
                    sign.lineTo(radius - 5 * density, cy + 7 * density)
                    sign.close()
                    canvas.drawPath(sign, paint)
                }
            }
            // The line starts 10dp right of the circle and runs to the part's right edge.
            val left = 2 * radius + 10 * density
            val right = bounds.width().toFloat()
            val line = cy - 4 * density
            paint.strokeWidth = 3 * density
            paint.color = accent
            // The full track is drawn at alpha 90 of 255, then the played share over it at full
            // alpha. With progress 0.25 on a 200 px track, the bright line is 50 px long.
            paint.alpha = 90
            canvas.drawLine(left, line, right, line, paint)
            paint.alpha = 255
            canvas.drawLine(left, line, left + (right - left) * progress.coerceIn(0f, 1f), line, paint)
            // Whole seconds only: 125.7 becomes 125 and is drawn as 2:05.
            val seconds = targetState.toInt()
            canvas.drawText("%d:%02d".format(seconds / 60, seconds % 60), left, cy + 14 * density, paint)
        }
    }

    /**
     * Taken from the system display metrics, as this object has no view.
     */
    private val density = Resources.getSystem().displayMetrics.density
    /**
     * Drops the fraction: 2.5dp at density 3 is 7.5, so 7.
     */
    private fun dp(value: Float) = (value * density).toInt()

    val isOutgoing = message.isOut

    /** 0 for a received message, 1 for a sent one. */
    val direction = if (isOutgoing) 1 else 0

    /** The kind of content: 0 text, 1 photo, 2 video, 3 location, 4 audio, 5 contact, 6 call, 7 service. */
    var viewType = 0
        private set

    /** The collapse flags of [uz.gap.messenger.ui.conversation.messages.ConversationItem]. */
    var flags = collapseFlags
        private set

    fun setCollapseFlags(flags: Int) {
        this.flags = flags
    }

    /** The users the bubble names besides the peer: the sender in a chat, a forward's author. */
    val additionalUsers: Map<Long, User>

    private val sender = CachedUiComponent("name")
    private val forward = CachedUiComponent("forward")
    private val reply = CachedUiComponent("reply")
    val photo = CachedUiComponent("photo")
    val video = CachedUiComponent("ic_video")
    val geo = CachedUiComponent("location")
    val audio = CachedUiComponent("audio")
    private val contact = CachedUiComponent("contact")
    private val call = CachedUiComponent("call")
    private val service = CachedUiComponent("action")
    private val text = CachedUiComponent("text")
    private val status = CachedUiComponent("status")

    /** The parts in drawing order; the first one under a tap takes it. */
    val components = listOf(sender, forward, reply, photo, video, geo, audio, contact, call, service, text, status)

    var width = 0
        private set
    var height = 0
        private set

    /** The part that shows the message's picture, or its text when it has none. */
    val layout: CachedUiComponent
        get() = listOf(photo, video, geo).firstOrNull { it.visible } ?: text

    private val isService: Boolean

    init {
        val users = HashMap<Long, User>()
        val storage = MessagesStorage.instance
        // Senders are looked up only for non-user peers and only for received messages.
        // blockingGet waits for each lookup, and a null result is just left out.
        if (message.peer.type != TargetPeer.USER && !isOutgoing) {
            storage.getUser(message.fromId).blockingGet()?.let { users[it.id] = it }
        }
        // A forward's author is looked up whatever the peer type.
        message.forwardInfo?.let { info -> storage.getUser(info.fromId).blockingGet()?.let { users[it.id] = it } }
        additionalUsers = users

        val textColor = if (isOutgoing) Color.WHITE else 0xDE000000.toInt()
        val headerColor = if (isOutgoing) Color.WHITE else BLUE
        val pad = dp(10f)
        // The inner width is three quarters of the screen width, capped at 320dp, less both
        // paddings. At 1080 px and density 3 that is min(810, 960) - 60 = 750 px.
        val inner = min((Resources.getSystem().displayMetrics.widthPixels * 0.75f).toInt(), dp(320f)) - 2 * pad
        // y is where the next part goes; it starts 8dp below the bubble's top.
        var y = dp(8f)
        var contentWidth = 0

        // Puts the part at the running y and the left padding, copies its bounds to the component,
        // then moves y down by the height plus a 4dp gap and widens the content to w.
        fun place(part: CachedUiComponent, w: Int, h: Int, component: UiComponent? = null) {
            part.visible = true
            part.bounds.set(pad, y, pad + w, y + h)
            part.component = component?.also { it.bounds.set(part.bounds) }
            y += h + dp(4f)
            contentWidth = max(contentWidth, w)
        }

        fun label(part: CachedUiComponent, value: CharSequence, size: Float, color: Int, bold: Boolean = false) {
            val label = Label(value)
            label.setTextSize(size * density)
            label.setTextColor(color)
            if (bold) label.setTypeface(Typeface.DEFAULT_BOLD)
            // Fitting with zero height lets the label grow its bounds to the wrapped text, so its
            // offsets then give its width and height.
            label.fitToSize(inner, 0)
            place(part, label.leftOffset, label.topOffset, label)
        }

        fun media(part: CachedUiComponent, mediaWidth: Int, mediaHeight: Int) {
            // Media fill the inner width, keeping the aspect ratio when both sizes are known and
            // using 4:3 otherwise, then clamp to 100..320dp. A 1920x1080 video at inner 750 and
            // density 3 gives 421 px, within 300..960.
            val h = if (mediaWidth > 0 && mediaHeight > 0) inner * mediaHeight / mediaWidth else inner * 3 / 4
            place(part, inner, h.coerceIn(dp(100f), dp(320f)))
        }

        // The sender header needs both a user found above and a non-user peer.
        users[message.fromId]?.takeIf { message.peer.type != TargetPeer.USER }?.let { label(sender, it.displayName, 14f, headerColor, true) }
        // An author not found reads as unknown.
        message.forwardInfo?.let { info -> label(forward, "Forwarded from ${users[info.fromId]?.displayName ?: "unknown"}", 14f, headerColor) }
        if (message.replyToId > 0) {
            // A missing or empty replied text reads as Message.
            val replied = storage.getMessage(message.replyToId.toLong())?.message.orEmpty().ifEmpty { "Message" }
            label(reply, "Reply to: $replied", 14f, headerColor)
        }
        var caption: String? = null
        // Only the first attachment decides the view type and gets laid out.
        when (val attachment = message.attachments.firstOrNull()) {
            is PhotoAttachment -> {
                viewType = 1
                // The full photo's size is preferred, then the preview's; with neither, the 4:3
                // fallback applies.
                val file = attachment.photoFile ?: attachment.previewFile
                media(photo, file?.width ?: 0, file?.height ?: 0)
                caption = attachment.caption
            }
            is VideoAttachment -> {
                viewType = 2
                media(video, attachment.width, attachment.height)
                video.isDownloaded = RemoteFilesManager.isAlreadyCached(attachment.file)
                caption = attachment.caption
            }
            is LocationAttachment -> {
                viewType = 3
                place(geo, inner, dp(150f))
            }
            is AudioAttachment -> {
                viewType = 4
                val component = AudioComponent(density).also {
                    it.targetState = attachment.duration.toFloat()
                    it.isOutgoing = isOutgoing
                }
                place(audio, inner, dp(48f), component)
                // The ring's offset from the part's top left. At density 2, x is 72 - 20 - 5 = 47
                // and y is (96 - 72) / 2 = 12.
                audio.progressPosition.set(dp(36f) - pad - dp(2.5f), (dp(48f) - dp(36f)) / 2)
            }
            is ContactAttachment -> {
                viewType = 5
                // Trimming means a missing first or last name leaves no stray space, and the phone
                // goes on a second line.
                label(contact, "${attachment.firstName} ${attachment.lastName}".trim() + "\n" + attachment.phoneNumber, 15f, headerColor)
            }
            is ActionAttachment -> if (attachment.actionType == ActionAttachment.MediaAction.PHONE_CALL) {
                viewType = 6
                // Both missed reasons read as Missed call, whatever the direction.
                val missed = attachment.callDiscardReason == CallDiscardReason.MISSED || attachment.callDiscardReason == CallDiscardReason.MISSED_TIMEOUT
                val kind = if (missed) "Missed call" else if (attachment.callOutgoing) "Outgoing call" else "Incoming call"
                val seconds = attachment.callDuration
                // 95 seconds reads as (1:35); zero or less shows the kind alone.
                label(call, if (seconds > 0) "$kind (%d:%02d)".format(seconds / 60, seconds % 60) else kind, 15f, textColor)
            } else {
                viewType = 7
                // Uses the custom text first, then the chat title, then a fixed text.
                label(service, attachment.customText.ifEmpty { attachment.chatTitle }.ifEmpty { "Service message" }, 14f, 0x8A000000.toInt())
            }
            // With no attachment, only the text below is laid out, if there is one.
            null -> Unit
            else -> if (message.message.isNullOrEmpty()) label(text, "Unsupported message", 15f, textColor)
        }
        // Service messages get no time and no bubble.
        isService = viewType == 7
        // A non-empty caption wins over the message text; an empty caption falls through to the
        // text.
        val body = listOfNotNull(caption, message.message).firstOrNull { it.isNotEmpty() }
        if (body != null) label(text, body, 16f, textColor)

        if (!isService) {
            val info = MessageStatusInfo(GapApplication.getInstance(), message.date * 1000L,
                if (isOutgoing) 0xB3FFFFFF.toInt() else 0x8A000000.toInt(), false,
                MessagesHelper.getMessageStatus(message, dialog.lastOutboxReadId))
            info.fitToSize(inner, 0)
            val statusWidth = info.bounds.width()
            val statusHeight = info.bounds.height()
            val lastText = text.component as? Label
            // The time shares the text's last line when it fits there.
            if (text.visible && lastText != null && lastText.lastLineWidth + dp(8f) + statusWidth <= inner) {
                // On the shared row, the content must be wide enough for the last line, an 8dp gap
                // and the time.
                contentWidth = max(contentWidth, lastText.lastLineWidth + dp(8f) + statusWidth)
                // Moving y back up puts the time's bottom on the text's bottom. The bubble then
                // ends as if the time were part of the text row.
                y = text.bounds.bottom - statusHeight
            }
            contentWidth = max(contentWidth, statusWidth)
            place(status, statusWidth, statusHeight, info)
            // Right-aligns the time within the content: with pad 30, content 600 and a 120 px
            // time, it starts at 30 + 600 - 120 = 510.
            status.bounds.offsetTo(pad + contentWidth - statusWidth, status.bounds.top)
            // The status component draws from its own bounds, so they must follow the move.
            info.bounds.set(status.bounds)
        }
        // The widest part plus the padding on both sides.
        width = contentWidth + 2 * pad
        // Takes back the 4dp gap the last place added and adds an 8dp bottom margin to match the
        // 8dp top.
        height = y - dp(4f) + dp(8f)
    }

    /** Whether the bubble is drawn behind the parts; service messages have none. */
    fun isSelectionVisible() = !isService

    /**
     * Draws the visible parts. [drawer] draws a part's picture in the part's own coordinates and
     * tells whether it had one; the layout draws the rest. A [selected] bubble is shaded.
     */
    fun draw(canvas: Canvas, drawer: (CachedUiComponent) -> Boolean, selected: Boolean) {
        for (part in components) {
            if (!part.visible) continue
            // Each part is drawn translated to its top left, so the drawer and the placeholder
            // work in part coordinates from 0,0.
            val save = canvas.save()
            canvas.translate(part.bounds.left.toFloat(), part.bounds.top.toFloat())
            val drawn = drawer(part)
            // The placeholder goes only where neither the drawer nor a component draws.
            if (!drawn && part.component == null) {
                canvas.drawRoundRect(RectF(0f, 0f, part.width.toFloat(), part.height.toFloat()), 8 * density, 8 * density, placeholderPaint)
            }
            // The component is drawn after the restore, in bubble coordinates, since its bounds
            // copy the part's.
            canvas.restoreToCount(save)
            if (!drawn) part.component?.draw(canvas)
        }
        // Drawn last, so the shade covers every part of the bubble.
        if (selected) canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), selectionPaint)
    }

    /** A part's state changed (an audio's progress, a video's download): the cell redraws it. */
    fun attach(view: View, component: Any) {
        // Any other object is ignored.
        if (component is CachedUiComponent || component is UiComponent) view.invalidate()
    }

    companion object {
        private const val BLUE = 0xff0088cc.toInt()
        private val placeholderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x22000000 }
        private val selectionPaint = Paint().apply { color = 0x330088cc }
    }
}
