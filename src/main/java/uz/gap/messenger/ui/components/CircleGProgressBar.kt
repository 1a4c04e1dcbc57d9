package uz.gap.messenger.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import androidx.core.view.ViewCompat

/**
 * The round progress of a media cell: a filled circle with a ring showing the [progress] (0..1) of
 * a transfer, or a play or download sign instead. An undetermined ring spins.
 */
class CircleGProgressBar(context: Context) : View(context) {

    enum class State { NONE, PROGRESS, PLAY, DOWNLOAD }

    var state = State.NONE
        set(value) { field = value; visibility = if (value == State.NONE) GONE else VISIBLE; invalidate() }
    var progress = 0f
        set(value) { field = value.coerceIn(0f, 1f); invalidate() }
    var determined = true
        set(value) { field = value; invalidate() }
    var progressBackgroundColor = Color.BLACK
        set(value) { field = value; invalidate() }
    var progressRingColor = Color.WHITE
        set(value) { field = value; invalidate() }
    var progressBackgroundAlpha = 100
        set(value) { field = value; invalidate() }

    private val density = resources.displayMetrics.density
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        strokeCap = Paint.Cap.ROUND
    }
    private val arc = RectF()
    private val sign = Path()
    private var spin = 0f

    init {
        visibility = GONE
    }

    override fun onDraw(canvas: Canvas) {
        val size = minOf(width, height).toFloat()
        if (size <= 0f || state == State.NONE) return
        val c = size / 2
        fill.color = progressBackgroundColor
        fill.alpha = progressBackgroundAlpha
        canvas.drawCircle(c, c, c, fill)
        ring.color = progressRingColor
        fill.color = progressRingColor
        sign.reset()
        when (state) {
            State.PROGRESS -> {
                val inset = 4 * density
                arc.set(inset, inset, size - inset, size - inset)
                if (determined) {
                    canvas.drawArc(arc, -90f, 360f * maxOf(progress, 0.02f), false, ring)
                } else {
                    canvas.drawArc(arc, spin, 90f, false, ring)
                    spin = (spin + 8f) % 360f
                    ViewCompat.postInvalidateOnAnimation(this)
                }
            }
            State.PLAY -> {
                sign.moveTo(c - size / 8, c - size / 5)
                sign.lineTo(c + size / 5, c)
                sign.lineTo(c - size / 8, c + size / 5)
                sign.close()
                canvas.drawPath(sign, fill)
            }
            State.DOWNLOAD -> {
                canvas.drawLine(c, c - size / 5, c, c + size / 6, ring)
                sign.moveTo(c - size / 7, c + size / 30)
                sign.lineTo(c, c + size / 6)
                sign.lineTo(c + size / 7, c + size / 30)
                canvas.drawPath(sign, ring)
            }
            State.NONE -> Unit
        }
    }
}
