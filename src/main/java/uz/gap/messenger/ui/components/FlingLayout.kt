/*
 * Lets the user drag the first child vertically and reports where it is. Touch events go to a
 * ViewDragHelper, which only captures the first child and only while isDragEnabled is set. Each
 * move reports the offset and a 0..1 drag factor. On release the layout either calls the dismiss
 * listener or animates the child back to top and left 0, an animation that computeScroll advances
 * each frame.
 */
package uz.gap.messenger.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import kotlin.math.abs
import kotlin.math.min

typealias DismissListener = () -> Unit

/** The child's offset from its place, and how far it is dragged towards a dismiss (0..1). */
typealias PositionChangeListener = (top: Int, left: Int, factor: Float) -> Unit

/**
 * Lets the user drag its child up or down: a drag past a quarter of the height, or a fling,
 * dismisses it; a shorter one puts the child back.
 */
class FlingLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var dismissListener: DismissListener? = null
    var positionChangeListener: PositionChangeListener? = null
    var isDragEnabled = true

    /**
     * 1000 dp per second in pixels, compared with the helper's release velocity: at density 2 it
     * is 2000.
     */
    private val flingVelocity = 1000 * resources.displayMetrics.density

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = isDragEnabled && child == getChildAt(0)

        // A nonzero vertical range lets the helper start vertical drags once the touch slop is
        // passed.
        override fun getViewVerticalDragRange(child: View): Int = height

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = top

        // Returning the current left locks the child horizontally.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = child.left

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // Half the height gives the full factor: with height 800, top -200 gives 0.5, and top
            // 500 is capped at 1. A zero height is checked so nothing is divided by zero.
            positionChangeListener?.invoke(top, left, if (height == 0) 0f else min(1f, abs(top) / (height / 2f)))
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // With height 800 the integer threshold is 200, so a child released at top 250 is
            // dismissed. A fast release dismisses at any offset.
            if (abs(releasedChild.top) > height / 4 || abs(yvel) > flingVelocity) {
                dismissListener?.invoke()
            } else if (dragHelper().settleCapturedViewAt(0, 0)) {
                ViewCompat.postInvalidateOnAnimation(this@FlingLayout)
            }
        }
    })

    /**
     * The callback is built inside the property's own initializer, so it reaches the helper
     * through this function.
     */
    private fun dragHelper(): ViewDragHelper = dragHelper

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        isDragEnabled && dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isDragEnabled) return super.onTouchEvent(event)
        dragHelper.processTouchEvent(event)
        // Returning true keeps the rest of the gesture coming here.
        return true
    }

    override fun computeScroll() {
        // This is true while the settle animation still has frames left.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }
}
