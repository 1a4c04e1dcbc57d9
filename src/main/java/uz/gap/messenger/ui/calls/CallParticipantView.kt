/*
 * A call tile that shows one participant: a full-size video container, a translucent strip with
 * avatar, name and status, and a corner full-screen button. Its child views are built lazily and
 * attached in init. setParticipant moves the participant's SurfaceView into the video container
 * and clear takes it out again. setType places or hides the info strip, and setInfo fills in the
 * name, status and photo. The photo comes from a LiveData observed through the caller's lifecycle
 * owner, and pictureUserId lets a reused tile drop the observer it set up for the previous user.
 */
package uz.gap.messenger.ui.calls

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import uz.gap.messenger.R
import uz.gap.messenger.call.CallGroupParticipantState
import uz.gap.messenger.call.CallParticipant
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.dpToPx
import uz.gap.messenger.thumbnail.ImageRequest
import uz.gap.messenger.thumbnail.PictureLoaded
import uz.gap.messenger.thumbnail.PictureLoader
import uz.gap.messenger.ui.components.UserProfilePhotoDrawable

class CallParticipantView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Surface currently held in videoLayout, compared by reference in setParticipant to skip work
     * when it has not changed.
     */
    private var videoView: SurfaceView? = null
    /**
     * Id reported by the full-screen button; stays -1 until setParticipant is first called.
     */
    private var participantId = -1L
    /**
     * User whose picture LiveData is held in pictureData; -1 means no picture has been requested
     * yet.
     */
    private var pictureUserId = -1L
    private var pictureData: LiveData<out PictureLoaded>? = null

    private val profilePhotoDrawable by lazy {
        UserProfilePhotoDrawable(context)
    }

    private val userPhotoView by lazy {
        AppCompatImageView(context).apply {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
            setImageDrawable(profilePhotoDrawable)
        }
    }

    private val userNameView by lazy {
        AppCompatTextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(14f)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
    }

    private val statusView by lazy {
        AppCompatTextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(12f)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
    }

    private val fullScreenButton by lazy {
        AppCompatImageView(context).apply {
            setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8))
            setImageResource(R.drawable.ic_fullscreen)
            setColorFilter(Color.WHITE)
            visibility = GONE
            setBackgroundColor(Color.parseColor("#40000000"))
            setOnClickListener {
                // Reports whichever id the latest setParticipant call stored, read at click time
                // rather than when the button was built.
                onFullScreenClickListener?.onFullScreenClick(participantId)
            }
        }
    }

    private val infoLayout by lazy {
        FrameLayout(context).apply {
            addView(
                userPhotoView, LayoutParams(dpToPx(32), dpToPx(32), Gravity.CENTER_VERTICAL)
                    .apply { leftMargin = dpToPx(4) }
            )
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_VERTICAL
                addView(userNameView, LinearLayout.LayoutParams(-1, -2))
                addView(statusView, LinearLayout.LayoutParams(-1, -2))
            },
                LayoutParams(-1, dpToPx(40)).apply {
                    // The avatar is 32dp wide with a 4dp left margin, so it ends at 36dp; starting
                    // the text column at 40dp leaves a 4dp gap.
                    leftMargin = dpToPx(40)
                })
            setBackgroundColor(Color.parseColor("#40000000"))
        }
    }

    private val videoLayout by lazy {
        FrameLayout(context)
    }

    /**
     * Children draw in the order they are added, so the info strip and the button are drawn over
     * the video container.
     */
    init {
        addView(
            videoLayout,
            LayoutParams(-1, -1)
        )
        addView(
            infoLayout,
            LayoutParams(-1, dpToPx(40))
        )
        addView(
            fullScreenButton,
            LayoutParams(dpToPx(40), dpToPx(40), Gravity.END or Gravity.TOP)
        )
    }

    fun setParticipant(participant: CallParticipant) {
        participantId = participant.user.id
        // The surface is only swapped when the participant's video view has changed
        if (participant.videoView == videoView) return
        // The old surface is detached before the new one is added.
        if (videoView != null || participant.videoView == null) {
            videoLayout.removeView(videoView)
        }
        participant.videoView?.layoutParams = LayoutParams(-1, -1)
        // A view can belong to only one parent, so the surface is added here only while it has no
        // parent.
        if (participant.videoView != null && participant.videoView?.parent == null) {
            videoLayout.addView(participant.videoView)
        }
        videoView = participant.videoView
    }

    fun setTop(isTop: Boolean) {
        // setZOrderMediaOverlay orders this surface against other SurfaceViews in the window; with
        // no surface attached, nothing happens.
        videoView?.setZOrderMediaOverlay(isTop)
    }

    /**
     * Type 0 hides the strip, 1 pins it to the top and 2 pins it to the bottom at full width;
     * other values leave it unchanged.
     */
    fun setType(type: Int) {
        when (type) {
            0 -> {
                infoLayout.visibility = GONE
            }

            1 -> {
                infoLayout.visibility = VISIBLE
                (infoLayout.layoutParams as LayoutParams).apply {
                    gravity = Gravity.TOP
                    // The margin reflects the button's visibility at the moment of this call, so
                    // setFullScreenVisibility should run before setType(1) for the strip to clear
                    // the 40dp button.
                    rightMargin = if (fullScreenButton.visibility == VISIBLE) dpToPx(40) else 0
                }.let {
                    infoLayout.layoutParams = it
                }
            }

            2 -> {
                infoLayout.visibility = VISIBLE
                (infoLayout.layoutParams as LayoutParams).apply {
                    gravity = Gravity.BOTTOM
                    rightMargin = 0
                }.let {
                    infoLayout.layoutParams = it
                }
            }
        }
    }

    fun setInfo(user: User, state: CallGroupParticipantState, lifecycleOwner: LifecycleOwner) {
        // Only ONGOING hides the status line; states without a label below show an empty line.
        statusView.visibility = if (state == CallGroupParticipantState.ONGOING) GONE else VISIBLE
        statusView.text = when (state) {
            CallGroupParticipantState.REQUESTING -> "Requesting"
            CallGroupParticipantState.REQUESTED -> "Waiting"
            CallGroupParticipantState.RINGING -> "Ringing"
            CallGroupParticipantState.INCOMING -> "Incoming"
            CallGroupParticipantState.ACCEPTING -> "Connecting"
            else -> ""
        }
        userNameView.text = user.name
        profilePhotoDrawable.placeholder.setUser(user)
        // A tile handed to another participant lets the earlier user's picture load go and clears
        // its picture, so that picture cannot show here. Without a photo, the placeholder stays.
        if (user.id != pictureUserId) {
            pictureData?.removeObserver(profilePhotoDrawable.pictureObserver)
            pictureData = null
            profilePhotoDrawable.setPicture(null)
            pictureUserId = user.id
        }
        // A load starts only while no LiveData is held, so repeated setInfo calls for the same
        // user keep the existing observer instead of stacking new ones.
        user.photo?.let { photo ->
            if (pictureData == null) pictureData = PictureLoader.getPictureLiveData(
                photo, ImageRequest(
                    rounded = false,
                    size = dpToPx(32)
                )
            ).also { it.observe(lifecycleOwner, profilePhotoDrawable.pictureObserver) }
        }
    }

    fun clear() {
        // Detaching lets the same surface be added to another tile, since setParticipant adds only
        // parentless surfaces.
        videoLayout.removeView(videoView)
        videoView = null
    }

    var onFullScreenClickListener: CallConferenceView.OnFullScreenClickListener? = null
    /**
     * isFullScreen true shows the enter icon and false shows the exit icon; the icon is set
     * whether or not the button ends up visible.
     */
    fun setFullScreenVisibility(isVisible: Boolean, isFullScreen: Boolean = true) {
        if (isFullScreen) {
            fullScreenButton.setImageResource(R.drawable.ic_fullscreen)
        } else {
            fullScreenButton.setImageResource(R.drawable.ic_fullscreen_exit)
        }
        fullScreenButton.visibility = if (isVisible) VISIBLE else GONE
    }
}
