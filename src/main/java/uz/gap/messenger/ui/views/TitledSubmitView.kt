/*
 * Builds a panel with a 20sp title stacked above a fixed-height submit button, both centered
 * horizontally. The button gets a state-list background: the primary color while enabled, and the
 * same color at 80% alpha in any other state, both with rounded corners. onMeasure lets
 * FrameLayout measure the children, then sums their heights and vertical margins as the stacked
 * height. onLayout walks the children in the same order, each starting below the previous one's
 * bottom margin, and uses the shared boundsRect and outRect, which subclasses can also reach.
 */
package uz.gap.messenger.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import uz.gap.messenger.R
import uz.gap.messenger.ext.dp
import uz.gap.messenger.ext.placeInRect
import uz.gap.messenger.ext.setPaddingHorizontal
import uz.gap.messenger.ext.setPaddingVertical

open class TitledSubmitView(context: Context): FrameLayout(context) {
    val title = AppCompatTextView(context).apply {
        textSize = 20F
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(24)
        }
    }
    val submit = AppCompatButton(context).apply {
        textSize = 16F
        setPaddingHorizontal(32)
        setPaddingVertical(32)
        minWidth = dp(180)
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)).apply {
            topMargin = dp(32)
        }
        setSupportAllCaps(true)
        setTextColor(Color.WHITE)

        val colorPrimary = ContextCompat.getColor(context, R.color.colorPrimaryDark)
        val shapePressed = RoundedCornerDrawable.ofRadius(dp(16f))
        shapePressed.setFillColor(colorPrimary)
        shapePressed.paint.color = 0xffEFEFEF.toInt()
        shapePressed.paint.style = Paint.Style.FILL
        // Rounded light background for the whole view
        ViewCompat.setBackground(this@TitledSubmitView, shapePressed)

        // Primary color at 80% alpha for the disabled state
        val cl = ColorUtils.setAlphaComponent(colorPrimary, (0.8f * 255).toInt())

        val drawable = StateListDrawable()

        GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(colorPrimary, colorPrimary)
        ).apply {
            // Both state drawables use the same corner radius, so the shape stays the same between
            // states and only the alpha changes.
            cornerRadius =
                dp(48).toFloat()
        }.let { drawable.addState(intArrayOf(android.R.attr.state_enabled), it) }
        GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(cl, cl)
        ).apply {
            cornerRadius =
                dp(48).toFloat()
        }.let { drawable.addState(intArrayOf(), it) }
        ViewCompat.setBackground(this, drawable)
    }

    init {
        // The order of these calls sets the stacking order: the title goes on top and the button
        // below it.
        addView(title)
        addView(submit)
    }

    protected val boundsRect: Rect = Rect()
    protected val outRect = Rect()

    // FrameLayout measures the children on top of each other; a height that is not exact takes
    // the stack that onLayout makes.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var h = 0
        repeat(childCount) { i ->
            val child = getChildAt(i)
            // The cast assumes every child carries MarginLayoutParams, so a child added with plain
            // LayoutParams would throw here.
            val lp = child.layoutParams as MarginLayoutParams
            h += lp.topMargin + child.measuredHeight + lp.bottomMargin
        }
        // With density 1 and a title 27px tall, h = 24+27 + 32+48 = 131; resolveSize caps this at
        // an AT_MOST limit and keeps an EXACTLY size.
        setMeasuredDimension(measuredWidth, resolveSize(h, heightMeasureSpec))
    }

    // Stacks the children vertically, each centered horizontally
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        boundsRect.set(0, 0, right - left, bottom - top)
        var h = 0
        repeat(childCount) { i ->
            val child = getChildAt(i)
            val lp = child.layoutParams as MarginLayoutParams
            child.placeInRect(Gravity.CENTER_HORIZONTAL or Gravity.TOP, boundsRect, outRect, lp.leftMargin, lp.topMargin + h)
            // The next child starts at this bottom plus its own top margin, so the margins add
            // together and do not collapse.
            h = child.bottom + lp.bottomMargin
        }
    }
}
