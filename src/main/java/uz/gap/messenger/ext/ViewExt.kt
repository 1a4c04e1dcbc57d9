/*
 * Extension helpers for Android views and contexts: dp-to-pixel sizing, padding, placing a
 * measured view in a rect, colours and tinted drawables, permission checks, text and click
 * listeners, rounded clipping, a pulsing fade, child iteration and status bar queries. Every dp
 * overload ends in pixelsOf, so all of them scale by the same display density; the Int forms also
 * truncate. JvmName fixes the class Java callers see as ViewExtKt.
 */
@file:JvmName("ViewExtKt")

package uz.gap.messenger.ext

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Outline
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

// Sizes, colours and small view helpers. Sizes in dp become pixels with the display's density.

private fun Context.pixelsOf(dp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

/**
 * The Int form truncates toward zero: at a density of 2.625, dp(10) is 26.25 and returns 26, while
 * the Float form keeps 26.25.
 */
fun Context.dp(value: Int): Int = pixelsOf(value.toFloat()).toInt()

fun Context.dp(value: Float): Float = pixelsOf(value)

/**
 * The View forms use the view's context, so they follow that context's density.
 */
fun View.dp(value: Int): Int = context.dp(value)

fun View.dp(value: Float): Float = context.dp(value)

fun View.dpToPx(value: Int): Int = context.dp(value)

fun View.dpToPx(value: Float): Float = context.dp(value)

fun dpToPx(context: Context, value: Int): Int = context.dp(value)

fun dpToPx(context: Context, value: Float): Float = context.dp(value)

fun dpToPxF(context: Context, value: Int): Float = context.dp(value.toFloat())

fun dpToPixels(context: Context, value: Float): Float = context.dp(value)

/**
 * requireContext throws IllegalStateException when the fragment is not attached.
 */
fun fragmentDpToPx(fragment: Fragment, value: Int): Int = fragment.requireContext().dp(value)

fun Context.toPixels(value: Int): Int = dp(value)

fun View.setPaddingDp(value: Int) {
    // Converted once and applied to all four sides.
    val px = dp(value)
    setPadding(px, px, px, px)
}

/** Left and right padding, in pixels. */
fun View.setPaddingHorizontal(value: Int) = setPadding(value, paddingTop, value, paddingBottom)

/** Top and bottom padding, in pixels. */
fun View.setPaddingVertical(value: Int) = setPadding(paddingLeft, value, paddingRight, value)

/**
 * Lays this measured view out in [bounds] by [gravity], moved by [dx] and [dy]; [outRect] receives
 * the frame.
 */
fun View.placeInRect(gravity: Int, bounds: Rect, outRect: Rect, dx: Int, dy: Int) {
    // Gravity.apply reads measuredWidth and measuredHeight, so the view must be measured first; dx
    // and dy shift the result.
    Gravity.apply(gravity, measuredWidth, measuredHeight, bounds, dx, dy, outRect)
    // Places the view at the frame Gravity.apply wrote into outRect, overwriting whatever outRect
    // held.
    layout(outRect.left, outRect.top, outRect.right, outRect.bottom)
}

fun View.applyGravity(gravity: Int, bounds: Rect, outRect: Rect, dx: Int, dy: Int) = placeInRect(gravity, bounds, outRect, dx, dy)

fun newViewId(): Int = View.generateViewId()

fun View.getColor(colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

fun Int.getColor(context: Context): Int = ContextCompat.getColor(context, this)

fun View.getTintedDrawable(drawableRes: Int, tint: Int): Drawable = ViewUtils.getTintedDrawable(this, drawableRes, tint)

/**
 * Any result other than PERMISSION_GRANTED gives false.
 */
fun Context.isPermissionGranted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/** Calls [block] with this view and its text after each change. */
fun TextView.onTextChanged(block: (TextView, Editable) -> Unit) {
    // Each call adds another watcher and keeps the earlier ones, so calling twice runs both
    // blocks.
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        // Only afterTextChanged reports, once per edit, with the already-changed text.
        override fun afterTextChanged(s: Editable) = block(this@onTextChanged, s)
    })
}

/** Clicks closer than [intervalMillis] to the last accepted one are dropped. */
fun View.setThrottledClickListener(intervalMillis: Long, listener: View.OnClickListener) =
    setOnClickListener(ThrottledClickListener(listener, intervalMillis))

fun View.setClickListener(intervalMillis: Long, listener: View.OnClickListener) = setThrottledClickListener(intervalMillis, listener)

/** Clips this view to a rectangle with corners of [radiusDp]. */
fun View.setCornerRadius(radiusDp: Int) {
    // The radius is in pixels as a Float, the unit setRoundRect takes.
    val radius = dp(radiusDp.toFloat())
    outlineProvider = object : ViewOutlineProvider() {
        // The outline is rebuilt from the view's current width and height each time it is asked
        // for, so it follows resizes.
        override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
    // Without this the outline only shapes the shadow; with it the content is clipped too.
    clipToOutline = true
}

/** Fades this view in and out until it is detached. */
fun View.startPulse() {
    val pulse = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0.2f).apply {
        duration = 600
        // With INFINITE repeats, REVERSE fades back up to 1, so each cycle out and back takes 1200
        // ms.
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
    }
    // Attaching again does nothing, so once detached the pulse stays stopped.
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = Unit
        override fun onViewDetachedFromWindow(v: View) {
            // The listener removes itself, so it runs at most once.
            removeOnAttachStateChangeListener(this)
            pulse.cancel()
            // cancel can leave alpha partway through a fade; this restores full opacity.
            alpha = 1f
        }
    })
    pulse.start()
}

/**
 * The index range is fixed when the property is read; each child is fetched only as the sequence
 * is iterated.
 */
val ViewGroup.children: Sequence<View> get() = (0 until childCount).asSequence().map { getChildAt(it) }

fun ViewGroup.children(): Sequence<View> = children

fun getStatusBarHeight(activity: Activity): Int {
    // getIdentifier returns 0 when the resource is absent, which gives a height of 0.
    val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
}

/**
 * Infix and binds tighter than !=, so this tests whether the translucent-status bit is set.
 */
fun hasTranslucentStatusBar(activity: Activity): Boolean =
    activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS != 0

/** [dp] for callers that name a class. */
object MathUtils {
    /**
     * JvmStatic lets Java call MathUtils.dp without INSTANCE.
     */
    @JvmStatic
    fun dp(view: View, value: Int): Int = view.dp(value)
}
