/*
 * Draws one chat message cell and forwards touches on it. A PhantomMessage layout supplies the
 * component bounds and draws itself, and this view adds the background, the sender photo and the
 * photo, video and location bitmaps through the draw callback. setAttachments binds a message's
 * attachments: it requests thumbnails from PictureLoader and ties a circular progress bar to
 * RemoteFilesManager transfer tasks. Transfer state arrives from the global liveTaskStates stream
 * and from each task's stateEmitter into progressObserver, which on completion asks the enclosing
 * RecyclerView to rebind the cell. Taps and long presses are hit-tested against the layout's
 * components and passed to UserInteractionWithMessage. phantomMessageLayout and messageBackground
 * are lateinit, so they must be assigned before measuring, drawing, touch handling or
 * setAttachments.
 */
package uz.gap.messenger.ui.conversation.messages

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import uz.gap.messenger.thumbnail.AttachmentProvider
import uz.gap.messenger.thumbnail.AudioHydraHead
import uz.gap.messenger.thumbnail.BitmapHunter.BitmapLoaded
import uz.gap.messenger.thumbnail.BitmapHunter.BitmapRequestOptions
import uz.gap.messenger.thumbnail.PictureLoader
import uz.gap.messenger.thumbnail.RemoteFilesManager
import uz.gap.messenger.thumbnail.TransferStatus
import uz.gap.messenger.media.attachment.AttachmentFile
import uz.gap.messenger.media.attachment.AudioAttachment
import uz.gap.messenger.media.attachment.LocationAttachment
import uz.gap.messenger.media.attachment.MediaAttachment
import uz.gap.messenger.media.attachment.PhotoAttachment
import uz.gap.messenger.media.attachment.VideoAttachment
import uz.gap.messenger.ui.components.CircleGProgressBar
import uz.gap.messenger.ui.components.UserProfilePhotoDrawable
import uz.gap.messenger.ui.messagestatus.PhantomMessage
import uz.gap.messenger.ui.messagestatus.PhantomMessage.AudioComponent
import uz.gap.messenger.ui.messagestatus.PhantomMessage.CachedUiComponent
import uz.gap.messenger.ui.conversation.messages.MessagesAdapter.MessageHolder
import uz.gap.messenger.ui.views.LiveFrameView

/**
 * Every observe call here passes the view itself as the lifecycle owner, so those subscriptions
 * follow whatever lifecycle LiveFrameView provides.
 */
class MessageView(context: Context) : LiveFrameView(context) {

    /**
     * Converts dp to pixels by multiplying by the display density and truncating: 36 at density
     * 1.5 gives 54.
     */
    private fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private fun View.dp(value: Int): Int = context.dp(value)

    /**
     * Float overload keeps the fraction, so 2.5 at density 3 gives 7.5, which the audio
     * positioning code then truncates to 7.
     */
    private fun View.dp(value: Float): Float = value * resources.displayMetrics.density

    lateinit var phantomMessageLayout: PhantomMessage

    /**
     * Stays -1 until a message is bound. Bitmap observers accept only results tagged with this id,
     * and a negative id selects the white-background progress style.
     */
    var messageId: Long = -1

    /**
     * The callback is this view and verifyDrawable accepts userPhoto, so the drawable's
     * invalidateSelf redraws the cell.
     */
    val userPhoto: UserProfilePhotoDrawable = UserProfilePhotoDrawable(context).also { it.callback = this }

    /**
     * Enabling gives the photo a 36dp square at the origin, which onMeasure may later move down.
     * Disabling zeroes its bounds so hit tests and measuring skip it. Layout and redraw are
     * requested only on a real change.
     */
    var isUserPhotoEnabled = false
        set(value) {
            if (field != value) {
                if (value) userPhoto.setBounds(0, 0, context.dp(36), context.dp(36))
                else userPhoto.setBounds(0, 0, 0, 0)
                requestLayout()
                invalidate()
            }
            field = value
        }

    /**
     * onMeasure sizes it to the layout's width and height and, with the user photo on, moves it
     * right of the photo; its left edge is then the offset used to draw the layout and to
     * translate touch x.
     */
    lateinit var messageBackground: Drawable
    /**
     * Detaches the old drawable's callback before attaching the new one. The new one is sized to
     * the geo component's width and height at origin 0,0, because placement is left to the
     * layout's draw callback. It reads phantomMessageLayout, so the layout must be set first.
     */
    var locationDrawable: Drawable? = null
        set(value) {
            locationDrawable?.callback = null
            field = value
            locationDrawable?.also {
                it.callback = this
                val layoutBounds = phantomMessageLayout.geo.bounds
                it.bounds.set(0, 0, layoutBounds.width(), layoutBounds.height())
            }
            invalidate()
        }

    /**
     * Same pattern as locationDrawable, sized from the photo component's bounds.
     */
    var photoDrawable: Drawable? = null
        set(value) {
            photoDrawable?.callback = null
            field = value
            photoDrawable?.also {
                it.callback = this
                val layoutBounds = phantomMessageLayout.photo.bounds
                it.bounds.set(0, 0, layoutBounds.width(), layoutBounds.height())
            }
            invalidate()
        }
    /**
     * Same pattern as locationDrawable, sized from the video component's bounds.
     */
    var videoDrawable: Drawable? = null
        set(value) {
            videoDrawable?.callback = null
            field = value
            videoDrawable?.also {
                it.callback = this
                val layoutBounds = phantomMessageLayout.video.bounds
                it.bounds.set(0, 0, layoutBounds.width(), layoutBounds.height())
            }
            invalidate()
        }

    /**
     * Created lazily by createProgressBarIfNeeded and added as a child; while null, state requests
     * that would only hide it do nothing.
     */
    private var progressBar: CircleGProgressBar? = null

    var userInteractionListener: UserInteractionWithMessage? = null

    /**
     * Drops bitmaps for any other messageId, so a late result for a message this recycled cell
     * showed before is ignored. After showing the photo it calls PictureLoader.cancelBitmapTask
     * with this observer.
     */
    private val photoObserver = object : Observer<BitmapLoaded> {
        override fun onChanged(bitmapLoaded: BitmapLoaded?) {
            if (bitmapLoaded != null) if (bitmapLoaded.messageId?.equals(messageId) == true) {
                photoDrawable = BitmapDrawable(resources, bitmapLoaded.bitmap)
                PictureLoader.cancelBitmapTask(null, this)
            }
        }
    }
    /**
     * Same messageId filter as photoObserver, but it sets locationDrawable and makes no
     * cancelBitmapTask call.
     */
    private val locationObserver = object : Observer<BitmapLoaded> {
        override fun onChanged(bitmapLoaded: BitmapLoaded?) {
            if (bitmapLoaded != null) if (bitmapLoaded.messageId?.equals(messageId) == true) {
                locationDrawable = BitmapDrawable(resources, bitmapLoaded.bitmap)
            }
        }
    }

    /**
     * Same as photoObserver, but the bitmap becomes the video thumbnail.
     */
    private val videoThumbnailObserver = object : Observer<BitmapLoaded> {
        override fun onChanged(bitmapLoaded: BitmapLoaded?) {
            if (bitmapLoaded != null) if (bitmapLoaded.messageId?.equals(messageId) == true) {
                videoDrawable = BitmapDrawable(resources, bitmapLoaded.bitmap)
                PictureLoader.cancelBitmapTask(null, this)
            }
        }
    }

    /**
     * Cache-file path of the last AttachmentProvider attachment bound. It is matched against
     * liveTaskStates ids and used to look up running tasks.
     */
    private var fileId: String? = null

    private var file: AttachmentFile? = null

    /**
     * Subscribed to a single task's stateEmitter by observeProgressChanges. While the bar is
     * attached it shows progress and, on completion, updates the visible component.
     */
    private val progressObserver = object : Observer<TransferStatus> {
        override fun onChanged(t: TransferStatus?) {
            if (t == null) return
            timber.log.Timber.d("${t}")
            // A missing or detached bar means this cell no longer shows the transfer, so control
            // falls through to unsubscribing.
            if (progressBar != null && ViewCompat.isAttachedToWindow(progressBar!!)) {
                setProgressBarState(CircleGProgressBar.State.PROGRESS, t.progress)
                if (t.isComplete) {
                    var state = CircleGProgressBar.State.NONE
                    val layout = phantomMessageLayout
                    val component = when {
                        // A finished photo makes the adapter rebind the cell, so the bind path can
                        // load the downloaded image. It yields null, so nothing is re-attached and
                        // the bar ends in NONE.
                        layout.photo.visible -> {
                            var viewParent: ViewParent? = parent
                            // Walks up the parents until it reaches a RecyclerView; the loop ends
                            // with null if there is none.
                            while (viewParent != null && viewParent !is RecyclerView) viewParent = viewParent.parent as ViewGroup?
                            val recyclerView = viewParent as RecyclerView?
                            if (recyclerView != null) {
                                val holder = MessageHolder.findHolder(recyclerView, this@MessageView)
                                recyclerView.adapter?.notifyItemChanged(holder.adapterPosition)
                            }
                            null
                        }
                        // A finished video is marked downloaded, the bar ends in PLAY and the cell
                        // is rebound. Without a RecyclerView ancestor none of this happens and the
                        // bar ends in NONE.
                        layout.video.visible -> {
                            var viewParent: ViewParent? = parent
                            while (viewParent != null && viewParent !is RecyclerView) viewParent = viewParent.parent as ViewGroup?
                            val recyclerView = viewParent as RecyclerView?
                            if (recyclerView != null) {
                                layout.video.isDownloaded = true
                                val video = layout.video
                                state = CircleGProgressBar.State.PLAY
                                val holder = MessageHolder.findHolder(recyclerView, this@MessageView)
                                recyclerView.adapter?.notifyItemChanged(holder.adapterPosition)
                                video
                            } else null
                        }
                        // For audio the component's own progress indicator is switched off; the
                        // bar itself ends in NONE.
                        layout.audio.visible -> (layout.audio.component as? AudioComponent)?.also {
                            it.isProgressVisible = false
                        }
                        else -> null
                    }
                    // Re-attaching lets the layout pick up the flags changed above before the
                    // final bar state is set.
                    if (component != null) layout.attach(this@MessageView, component)
                    setProgressBarState(state)
                }
                return
            }
            // Removes every observer owned by this view on that task's emitter, not only
            // progressObserver.
            RemoteFilesManager.getTask(t.file)?.stateEmitter?.removeObservers(this@MessageView)
        }
    }

    /**
     * Any state other than NONE creates the bar first. A non-negative f always means PROGRESS,
     * whatever state is passed: (DOWNLOAD, 0.5) shows PROGRESS at 0.5. NONE never creates a bar.
     */
    private fun setProgressBarState(state: CircleGProgressBar.State, f: Float = -1F) {
        if (state != CircleGProgressBar.State.NONE && progressBar == null) {
            createProgressBarIfNeeded()
        }
        progressBar?.apply {
            when {
                f >= 0 -> {
                    this.state = CircleGProgressBar.State.PROGRESS
                    progress = f
                }
                else -> {
                    this.state = state
                }
            }
        }
    }

    /**
     * The bar starts as a 36dp square at START gravity, is added only if it is not already a
     * child, and is then positioned for the visible component.
     */
    private fun createProgressBarIfNeeded() {
        if (progressBar != null) return
        progressBar = CircleGProgressBar(context).also {
            it.progress = 0.1F
            it.state = CircleGProgressBar.State.NONE
            it.determined = true
            it.layoutParams = FrameLayout.LayoutParams(it.dp(36), it.dp(36), Gravity.START)
            // This styling depends only on the sign of messageId; setAttachments restyles an
            // existing bar on every bind.
            if (messageId < 0) {
                it.progressBackgroundColor = Color.WHITE
                it.progressRingColor = Color.parseColor("#0088cc")
                it.progressBackgroundAlpha = 255
            }
        }
        if (indexOfChild(progressBar!!) < 0) {
            addView(progressBar!!, progressBar!!.layoutParams)
        }
        fixProgressBarPositionOnCell()
    }

    /**
     * Edits the bar's FrameLayout margins in place. For audio, END gravity puts it at the progress
     * point: audio width 600, progress x 60 and density 2 give a right margin of 600 - 60 - 5 =
     * 535.
     */
    private fun fixProgressBarPositionOnCell() {
        progressBar?.apply {

            val layout = phantomMessageLayout
            if (layout.audio.visible) {
                (layoutParams as FrameLayout.LayoutParams).apply {
                    gravity = Gravity.END
                    topMargin = (layout.audio.bounds.top + layout.audio.progressPosition.y)
                    rightMargin = layout.audio.bounds.width() - layout.audio.progressPosition.x - this@MessageView.dp(2.5F).toInt()
                }
                return
            }

            // With no visible audio, photo or video the margins are left as they are.
            val drawableBounds: Rect = when {
                layout.photo.visible -> layout.photo.bounds
                layout.video.visible -> layout.video.bounds
                else -> return
            }

            if (layout.photo.visible || layout.video.visible)
                (layoutParams as FrameLayout.LayoutParams).apply {
                    gravity = Gravity.END
                    // Uses the bar's last laid-out height and width, which are 0 before its first
                    // layout. For a 400px layout and a 100px bar, the right margin is 200 - 50 =
                    // 150.
                    topMargin = (drawableBounds.centerY() - (height / 2))
                    rightMargin = (layout.width / 2).minus(width / 2)
                }
        }
    }

    /**
     * A null duration shows 0. Any exception thrown while updating the component is caught and
     * dropped.
     */
    private fun setAudioDuration(duration: Float?) {
        try {
            (phantomMessageLayout.audio.component as? AudioComponent)
                    ?.also {
                        it.targetState = duration ?: 0F
                        phantomMessageLayout.attach(this, it)
                    }
        } catch (ignore: Exception) {
        }
    }

    /**
     * Sets play state and progress on the audio component and re-attaches it; exceptions are
     * caught and dropped, as in setAudioDuration.
     */
    private fun setAudioProgress(playing: Boolean, progress: Float) {
        try {
            (phantomMessageLayout.audio.component as? AudioComponent)
                    ?.also {
                        it.isPlaying = playing
                        it.progress = progress
                        phantomMessageLayout.attach(this, it)
                    }
        } catch (ignore: Exception) {
        }

    }

    init {
        // Runs before the other setup in init, putting the view on a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        // A FrameLayout skips onDraw by default; this flag makes onDraw run.
        setWillNotDraw(false)
        // One global stream reports every transfer task, and the id check keeps only the file
        // currently bound to this cell.
        RemoteFilesManager.liveTaskStates.observe(this, object : Observer<RemoteFilesManager.TransferTaskState> {
            override fun onChanged(t: RemoteFilesManager.TransferTaskState?) {
                t ?: return

                if (t.id != fileId) return
                // A running task shows PROGRESS with no value; a stopped one hides the bar.
                setProgressBarState(if (t.running) CircleGProgressBar.State.PROGRESS else CircleGProgressBar.State.NONE)

                // Despite the name, this is the bound file path for any attachment type.
                val audioId = fileId ?: return

                with(phantomMessageLayout) {
                    when {
                        this.audio.visible -> {
                            val audioComponent = audio.component as? AudioComponent ?: return@with
                            // The indicator is hidden only when the file counts as cached and the
                            // task is not running. Traces: cached and stopped gives hidden;
                            // running gives shown; not cached gives shown. With no file, "cached"
                            // falls back to running, so a stopped task shows the indicator.
                            audioComponent.isProgressVisible = ((file?.let { RemoteFilesManager.isAlreadyCached(it) }
                                    ?: t.running) && t.running.not()).not()
                            phantomMessageLayout.attach(this@MessageView, audioComponent)
                            observeProgressChanges(audioId, RemoteFilesManager.FileType.AUDIO)
                        }
                        this.photo.visible -> observeProgressChanges(audioId, RemoteFilesManager.FileType.PHOTO)
                        this.video.visible -> observeProgressChanges(audioId, RemoteFilesManager.FileType.VIDEO)
                        else -> setProgressBarState(CircleGProgressBar.State.NONE)
                    }
                }
                // A photo whose download was over before this cell could watch its task (so
                // progressObserver never saw it complete) is shown from the downloaded file too.
                if (!t.running && phantomMessageLayout.photo.visible) file?.takeIf { RemoteFilesManager.isAlreadyCached(it) }
                    ?.let { progressObserver.onChanged(TransferStatus(it.cacheFile, it.size, it.size)) }
            }
        })
    }

    /**
     * Removes this view's earlier subscriptions on liveProgress first, so a rebound cell keeps
     * only one.
     */
    private fun observeAudioPlayEvent(duration: Float) {
        AudioHydraHead.INSTANCE.liveProgress.removeObservers(this)
        AudioHydraHead.INSTANCE.liveProgress.observe(this, Observer { mediaProgress ->
            if (mediaProgress != null) {
                timber.log.Timber.d("Audio PlayEvent $mediaProgress")
                when {
                    // For this message the component gets the play state and progress. A stop at 0
                    // shows the full duration again.
                    mediaProgress.messageId == messageId -> run set@{
                        setAudioProgress(mediaProgress.isPlaying, mediaProgress.progress)
                        if (mediaProgress.isPlaying.not() && mediaProgress.progress == 0f) {
                            setAudioDuration(duration)
                            return@set
                        }
                        when {
                            // Elapsed time is duration times progress, snapped to the attachment's
                            // full duration within 0.2 of the end. With duration 30, progress
                            // 0.995 gives 29.85 ≥ 29.8, so 30 is shown; progress 0.5 gives 15.
                            mediaProgress.duration * mediaProgress.progress >= mediaProgress.duration - 0.2f -> setAudioDuration(duration)
                            else -> setAudioDuration(mediaProgress.duration * mediaProgress.progress)
                        }
                    }
                    // An event for another message resets this cell to stopped at full duration.
                    // Events with a null id are ignored.
                    mediaProgress.messageId != null -> run { // stop audio
                        setAudioProgress(false, 0f)
                        setAudioDuration(duration)
                    }
                }
            }
        })
    }

    /**
     * Last thumbnail options requested. Photo, video and location share it, and each call passes
     * the previous options alongside the new ones.
     */
    private var thumnailRequest: BitmapRequestOptions? = null

    /**
     * A bitmap returned at once is shown immediately. A later one arrives through photoObserver,
     * which was handed to PictureLoader.
     */
    private fun setPhoto(messageId: Long, photoAttachment: PhotoAttachment, opts: BitmapRequestOptions) {
        val prev = thumnailRequest
        thumnailRequest = opts

        val cachedBitmap = PictureLoader.getCachedBitmapOrLoad(messageId, photoAttachment, opts, prev, this, photoObserver)
        if (cachedBitmap != null) photoDrawable = BitmapDrawable(resources, cachedBitmap)
    }

    /**
     * Same flow as setPhoto, with videoThumbnailObserver.
     */
    private fun setVideo(messageId: Long, video: VideoAttachment, opts: BitmapRequestOptions) {
        val prev = thumnailRequest
        thumnailRequest = opts
        val cachedBitmap = PictureLoader.getCachedBitmapOrLoad(messageId, video, opts, prev, this, videoThumbnailObserver)
        if (cachedBitmap != null) videoDrawable = BitmapDrawable(resources, cachedBitmap)
    }


    /**
     * Same flow as setPhoto, with locationObserver.
     */
    private fun setLocation(messageId: Long, attachment: LocationAttachment, opts: BitmapRequestOptions) {
        val prev = thumnailRequest
        thumnailRequest = opts
        val cachedBitmap = PictureLoader.getCachedBitmapOrLoad(messageId, attachment, opts, prev, this, locationObserver)
        if (cachedBitmap != null) locationDrawable = BitmapDrawable(resources, cachedBitmap)
    }

    /**
     * Binds a message's attachments in order. Attachments that are AttachmentProviders replace
     * file and fileId, so the last such attachment decides which transfer the bar follows.
     */
    fun setAttachments(attachments: List<MediaAttachment>, peerType: Int, imageRequest: BitmapRequestOptions?) {
        // Runs while fileId still names the previous file, so that file's task stops feeding this
        // recycled cell.
        fileId?.let { RemoteFilesManager.getRunningTask(it)?.stateEmitter?.removeObserver(progressObserver) }
        setProgressBarState(CircleGProgressBar.State.NONE)
        // An empty list returns here, and fileId and file keep the values from the previous
        // binding.
        if (attachments.isEmpty()) return
        // Restyles an existing bar; a bar created later takes its style from
        // createProgressBarIfNeeded.
        progressBar?.also {
            if (messageId < 0) {
                it.progressBackgroundColor = Color.WHITE
                it.progressRingColor = Color.parseColor("#0088cc")
                it.progressBackgroundAlpha = 255
            } else {
                it.progressBackgroundColor = Color.BLACK
                it.progressRingColor = Color.WHITE
                it.progressBackgroundAlpha = 180
            }
        }
        // Despite the name, this holds the file type of the current attachment. It is passed to
        // startAutomaticDownload and observeProgressChanges.
        var photo = RemoteFilesManager.FileType.NO_FILE
        attachments.forEach { attach ->
            when (attach) {
                is PhotoAttachment -> {
                    photo = RemoteFilesManager.FileType.PHOTO
                    if (imageRequest != null) setPhoto(messageId, attach, imageRequest)
                    fixProgressBarPositionOnCell()
                }
                is VideoAttachment -> {
                    photo = RemoteFilesManager.FileType.VIDEO
                    // A video with no thumbnail shows progress at 0.1 at once.
                    if (attach.thumbnail == null) setProgressBarState(CircleGProgressBar.State.PROGRESS, 0.1F)
                    if (imageRequest != null) setVideo(messageId, attach, imageRequest)
                    fixProgressBarPositionOnCell()
                }
                is LocationAttachment -> {
                    photo = RemoteFilesManager.FileType.LOCATION
                    if (imageRequest != null) setLocation(messageId, attach, imageRequest)
                }
                is AudioAttachment -> {
                    photo = RemoteFilesManager.FileType.AUDIO
                    // Uncached audio shows its own progress indicator and full duration, colors
                    // the bar by message direction and offers DOWNLOAD.
                    if (!RemoteFilesManager.isAlreadyCached(attach.file)) {
                        val layout = phantomMessageLayout
                        (layout.audio.component as? AudioComponent)?.also {
                            it.isProgressVisible = true
                            it.targetState = attach.duration.toFloat()
                            it.isOutgoing = phantomMessageLayout.isOutgoing

                            createProgressBarIfNeeded()
                            if (layout.isOutgoing) {
                                progressBar?.progressBackgroundColor = Color.WHITE
                                progressBar?.progressRingColor = Color.parseColor("#0088cc")
                                progressBar?.progressBackgroundAlpha = 255
                            } else {
                                progressBar?.progressBackgroundColor = Color.parseColor("#0088cc")
                                progressBar?.progressRingColor = Color.WHITE
                                progressBar?.progressBackgroundAlpha = 255
                            }
                            setProgressBarState(CircleGProgressBar.State.DOWNLOAD)
                            layout.attach(this, it)
                        }
                    }
                    // Play events are observed for every audio, cached or not.
                    observeAudioPlayEvent(attach.duration.toFloat())
                    fixProgressBarPositionOnCell()
                }
                else -> {
                    if (attach !is AudioAttachment && attach !is VideoAttachment && attach !is PhotoAttachment)
                        setProgressBarState(CircleGProgressBar.State.NONE)
                }
            }

            if (attach is AttachmentProvider) {
                file = attach.attachment
                fileId = attach.attachment.cacheFile.path
                val file = this.file
                // Automatic download starts only for a file not cached; startAutomaticDownload
                // checks that it is allowed for this file type and peer type.
                if (file != null && !RemoteFilesManager.isAlreadyCached(file))
                    RemoteFilesManager.startAutomaticDownload(attach, photo, peerType)

            }

            // Runs for each attachment once any fileId is known, so the bar follows the most
            // recently recorded file.
            fileId?.let { observeProgressChanges(it, photo) }
            // Attachments other than audio, video and photo always leave the bar hidden.
            if ((attach !is AudioAttachment) && (attach !is VideoAttachment) && (attach !is PhotoAttachment)) setProgressBarState(CircleGProgressBar.State.NONE)
        }
    }

    /**
     * A cached file with no running task shows PLAY for video and nothing otherwise. With no task
     * the bar offers DOWNLOAD. A running task shows its current progress, 0.1 as fallback, and
     * feeds progressObserver.
     */
    private fun observeProgressChanges(filePath: String, type: RemoteFilesManager.FileType) {
        val task = RemoteFilesManager.getRunningTask(filePath)

        if (file?.let { RemoteFilesManager.isAlreadyCached(it) } == true && task == null) {
            setProgressBarState(if (type == RemoteFilesManager.FileType.VIDEO) CircleGProgressBar.State.PLAY else CircleGProgressBar.State.NONE)
            return
        }
        if (task == null)
            setProgressBarState(CircleGProgressBar.State.DOWNLOAD)
        else {
            setProgressBarState(CircleGProgressBar.State.PROGRESS, task.getProgress(0.1F))
            // Removing before observing keeps progressObserver registered once, even when this is
            // called repeatedly for the same task.
            task.stateEmitter.removeObserver(progressObserver)
            task.stateEmitter.observe(this@MessageView, progressObserver)
        }
    }

    /**
     * Fed from onTouchEvent, and only with events the superclass did not consume.
     */
    val gestureListener = GestureDetectorCompat(context, object : GestureDetector.OnGestureListener {

        override fun onShowPress(e: MotionEvent) {
        }

        // Acts only inside an idle RecyclerView and only on media, contact, location or call
        // components. Coordinates here are not shifted by the background offset.
        override fun onLongPress(e: MotionEvent) {
            var vg: ViewGroup? = parent as? ViewGroup
            while (vg != null) {
                if (vg is RecyclerView) break
                vg = vg.parent as? ViewGroup
            }
            if (vg == null || (vg as RecyclerView).scrollState != RecyclerView.SCROLL_STATE_IDLE) return

            val componentUnderCoordinates: CachedUiComponent? = getComponentUnderCoordinates(e.x.toInt(), e.y.toInt())
            componentUnderCoordinates?.let {
                if (listOf("ic_video", "audio", "photo", "contact", "location", "call").contains(it.key))
                    userInteractionListener?.onLongPressed(this@MessageView)
            }
        }

        // Component keys for which onDown claims the gesture.
        private val componentKeys = arrayOf("attachment", "reply", "forward", "audio", "ic_video", "photo", "contact", "location", "call")

        // The user photo is checked first. Otherwise x is moved into layout space: with a 72px
        // photo and 8dp at density 2, the background starts at 88, so a tap at x=100 tests 12.
        // Unknown keys return false.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            var x = e.x.toInt()
            val y = e.y.toInt()
            if (isUserPhotoEnabled) {
                if (userPhoto.bounds.contains(e.x.toInt(), e.y.toInt())) {
                    userInteractionListener?.onUserPhotoClicked(this@MessageView)
                    return true
                }
                x -= messageBackground.bounds.left
            }

            val component = getComponentUnderCoordinates(x, y + 0)

            component?.also {
                timber.log.Timber.i("onSingle tap coordinates $x:$y, component=$component, name=${component.name}")
                when (it.key) {
                    "call" -> userInteractionListener?.onCallClicked(this@MessageView)
                    "forward" -> userInteractionListener?.onForwardClicked(this@MessageView)
                    "reply" -> userInteractionListener?.onReplyClicked(this@MessageView)
                    "audio" -> userInteractionListener?.onAudioClicked(this@MessageView)
                    "photo" -> userInteractionListener?.onPhotoClicked(this@MessageView)
                    "ic_video" -> userInteractionListener?.onVideoClicked(this@MessageView)
                    "contact" -> userInteractionListener?.onContactClicked(this@MessageView)
                    "location" -> userInteractionListener?.onLocationClicked(this@MessageView)
                    else -> return false
                }
                return true
            }
            return false

        }

        // Returning false for a down event outside the photo or the known components means the
        // view does not take the rest of that gesture.
        override fun onDown(e: MotionEvent): Boolean {
            val x = e.x.toInt()
            val y = e.y.toInt()
            if (isUserPhotoEnabled) {
                if (userPhoto.bounds.contains(e.x.toInt(), e.y.toInt())) {
                    return true
                }
            }

            val component = getComponentUnderCoordinates(x - if (isUserPhotoEnabled) messageBackground.bounds.left else 0, y + 0)
            return !(e.action == MotionEvent.ACTION_DOWN && (component == null || !componentKeys.contains(component.key)))
        }

        // Flings are not consumed, so scrolling containers still receive them.
        override fun onFling(e1: MotionEvent?, event: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            return false
        }

        // Scrolls are not consumed either.
        override fun onScroll(e1: MotionEvent?, event: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            return false
        }

    })


    /**
     * Coordinates are in layout space. Where bounds overlap, the first visible component in list
     * order wins.
     */
    private fun getComponentUnderCoordinates(x: Int, y: Int): CachedUiComponent? {
        val layout = phantomMessageLayout
        val firstOrNull = layout.components.firstOrNull { it.visible && it.bounds.contains(x, y) }
        return firstOrNull
    }

    /**
     * The background is drawn at its own bounds, only when they are non-empty and
     * isSelectionVisible() returns true.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (messageBackground.bounds.isEmpty.not() && phantomMessageLayout.isSelectionVisible())
            messageBackground.draw(canvas)

        val saveCount = canvas.save()

        if (isUserPhotoEnabled) {
            // The user photo is drawn before the translate, at its own bounds.
            userPhoto.draw(canvas)
        }
        val floats = arrayOf(messageBackground.bounds.left.toFloat(), 0f)
        // Shifts the canvas by the background's left edge so the layout draws in its own
        // coordinates, matching the touch translation.
        canvas.translate(floats[0], floats[1])
        // the callback reports whether the component's drawable was drawn here
        phantomMessageLayout.draw(canvas, { component ->
            when (component.name) {
                "location" -> {
                    locationDrawable?.draw(canvas)
                    locationDrawable != null
                }
                "photo" -> {
                    photoDrawable?.draw(canvas)
                    photoDrawable != null
                }
                "ic_video" -> {
                    videoDrawable?.draw(canvas)
                    videoDrawable != null
                }
                else -> false
            }
        }, false)
        // Restores the save made above, undoing the translate.
        canvas.restoreToCount(saveCount)
    }

    /**
     * Size comes from the layout, not from the measure specs. Example with the photo on: density
     * 2, photo 72px and layout 400x200 give a photo moved to y=128, a background at left 88 and a
     * size of 488x200.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        messageBackground.setBounds(0, 0, phantomMessageLayout.width, phantomMessageLayout.height)
        var maxWidth: Int = phantomMessageLayout.width
        var maxHeight: Int = phantomMessageLayout.height
        if (isUserPhotoEnabled) {
            // A photo taller than the layout sets the height and keeps its position; a shorter one
            // is moved to the bottom edge.
            if (userPhoto.bounds.height() > maxHeight) maxHeight = userPhoto.bounds.height()
            else userPhoto.bounds.offsetTo(0, (phantomMessageLayout.height - userPhoto.bounds.height()))

            val floats = arrayOf((context.dp(8) + userPhoto.bounds.right).toFloat(), 0f)
            messageBackground.bounds.offsetTo(floats[0].toInt(), floats[1].toInt())
            // Runs again because the background, and with it the cell's content, has moved.
            fixProgressBarPositionOnCell()
            maxWidth = messageBackground.bounds.right
        }

        setMeasuredDimension(maxWidth, maxHeight)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        // The || short-circuits: the gesture detector sees an event only when the superclass did
        // not consume it.
        return super.onTouchEvent(event) || gestureListener.onTouchEvent(event)
    }

    /**
     * Wraps the drawable on each call. Color 0 clears the tint; any other value tints the
     * background.
     */
    fun setBackgroundTint(color: Int) {
        messageBackground = DrawableCompat.wrap(messageBackground)
        if (color == 0)
            DrawableCompat.setTintList(messageBackground, null)
        else
            DrawableCompat.setTint(messageBackground, color)
        messageBackground.invalidateSelf()
    }

    /**
     * Accepting these drawables lets their invalidateSelf calls redraw the view.
     */
    override fun verifyDrawable(who: Drawable?): Boolean {
        return who == locationDrawable
                || who == photoDrawable
                || who == videoDrawable
                || who == userPhoto
                || super.verifyDrawable(who)
    }

    /**
     * Callbacks the gesture handlers invoke, one per component key plus user photo and long press;
     * each receives this view.
     */
    interface UserInteractionWithMessage {
        fun onContactClicked(view: MessageView)
        fun onLocationClicked(view: MessageView)
        fun onPhotoClicked(view: MessageView)
        fun onVideoClicked(view: MessageView)
        fun onLongPressed(messageView: MessageView)
        fun onAudioClicked(view: MessageView)
        fun onReplyClicked(view: MessageView)
        fun onForwardClicked(view: MessageView)
        fun onCallClicked(view: MessageView)
        fun onUserPhotoClicked(view: MessageView)
    }

}
