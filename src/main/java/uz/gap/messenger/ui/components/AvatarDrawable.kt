/*
 * Paints a round avatar: a circle filled with a vertical two-color gradient with up to two
 * uppercase initials centered on it. setInfo, reached directly or through the User and
 * Conversation setters, picks the color pair from the id and builds the initials string. It then
 * lays that string out once into a StaticLayout and caches its left offset, width and height. draw
 * only reads that cached state, so colors and text appear only after a setter has run.
 */
package uz.gap.messenger.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import uz.gap.messenger.dataLayer.Conversation
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.dpToPx
import uz.gap.messenger.ext.dpToPxF

class AvatarDrawable(context: Context) : Drawable() {

    companion object {
        /**
         * Six gradient pairs; in each pair, index 0 is painted at the top of the circle and index
         * 1 at the bottom.
         */
        private val COLORS = arrayOf(
                intArrayOf(0xffeac28f.toInt(), 0xfff09b2e.toInt()),
                intArrayOf(0xffe19892.toInt(), 0xffe44d43.toInt()),
                intArrayOf(0xff88dbab.toInt(), 0xff3ac776.toInt()),
                intArrayOf(0xff83c0e7.toInt(), 0xff3a9bde.toInt()),
                intArrayOf(0xffbc99ca.toInt(), 0xff9b58b4.toInt()),
                intArrayOf(0xff90d2c1.toInt(), 0xff39b193.toInt())
        )

        /**
         * Picks a pair by id modulo the table size, so ids 2, 8 and 14 all get the third pair.
         */
        fun colorsFor(id: Long): IntArray =
                COLORS[(id % COLORS.size).toInt()]
    }

    /**
     * Metrics of the first laid-out line, cached by setInfo so draw can center the text without
     * measuring; they keep their old values when a new layout has no lines.
     */
    private var textLeft: Float = 0f
    private var textWidth: Float = 0f
    private var textHeight: Float = 0f
    private var textLayout: StaticLayout? = null
    /**
     * Initials wider than this wrap onto further lines, but centering only uses the first line's
     * metrics.
     */
    private val textMaxWidth = dpToPx(context, 100)
    private val namePaint: TextPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.SANS_SERIF; textSize = dpToPxF(context, 18).toFloat()
    }

    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        typeface = Typeface.SANS_SERIF
        textSize = dpToPxF(context, 18).toFloat()
    }
    /**
     * Stays empty until setInfo assigns a COLORS pair, which is why draw builds a gradient only
     * once hasText is true.
     */
    private var colors: IntArray = intArrayOf()
    private var hasText: Boolean = false
    /**
     * Reused buffer for the initials; setInfo clears it on every call so no text from an earlier
     * user is carried into the next one.
     */
    private val stringBuilder = StringBuilder(5)

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // A zero-size drawable has nothing to paint.
        if (bounds.isEmpty) {
            return
        }

        val width = bounds.width()

        namePaint.color = Color.WHITE

        if(hasText) {
            // A new gradient is built on every draw from the current width, running from colors[1]
            // at the bottom edge to colors[0] at the top, so it follows size changes.
            backgroundPaint.shader = LinearGradient(width.toFloat() / 2.0f, width.toFloat() * 1.0f, width.toFloat() / 2.0f, 0.0f, colors[1], colors[0], Shader.TileMode.CLAMP)
        }

        // Drawing happens in a frame whose origin is the bounds' top-left corner, and the circle's
        // diameter is the bounds' width.
        val cx = bounds.left * 1.0f
        val cy = bounds.top * 1.0f

        val count = canvas.save()
        canvas.translate(cx, cy)
        canvas.drawCircle(width / 2f, width / 2f, width / 2f, backgroundPaint)
        // Centers the first line: with width 100, textWidth 40 and textLeft 0, the text starts at
        // x = 30; subtracting textLeft removes any offset the layout puts before the glyphs.
        val left = (width - textWidth) / 2.0f - textLeft
        val top = (width - textHeight) / 2.0f
        val textCount = canvas.save()
        canvas.translate(left, top)
        textLayout?.draw(canvas)
        // Restoring both saved states in reverse order leaves the caller's canvas matrix as it
        // was.
        canvas.restoreToCount(textCount)
        canvas.restoreToCount(count)
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSPARENT
    }

    fun setInfo(user: User) {
        setInfo(user.id, user.firstName, user.lastName)
    }

    fun setUser(user: User) = setInfo(user)

    /**
     * The whole title is passed as the first name, so the initials come from its first character
     * and its last word.
     */
    fun setConversation(conversation: Conversation) {
        setInfo(conversation.target.id, conversation.displayTitle(), null)
    }

    fun setInfo(id: Long, firstName: String?, lastName: String?, custom: String? = null) {
        var firstName = firstName
        var lastName = lastName

        hasText = true

        // A missing or empty first name is replaced by the last name, so "" and "Stone" give just
        // "S".
        if (firstName?.isEmpty() != false) {
            firstName = lastName
            lastName = null
        }

        colors = colorsFor(id)

        stringBuilder.setLength(0)
        // A custom string replaces the computed initials entirely and is only uppercased.
        if (custom != null) {
            stringBuilder.append(custom)
        } else {
            if (firstName?.isNotEmpty() == true) {
                stringBuilder.appendCodePoint(firstName.codePointAt(0))
            }
            if (lastName?.isNotEmpty() == true) {
                // initial of the last word of the last name
                var ch: Int? = null
                var a = lastName.length - 1
                while (a >= 0) {
                    if (ch != null && lastName[a] == ' ') {
                        break
                    }
                    ch = lastName.codePointAt(a)
                    a--
                }
                // A zero-width non-joiner keeps the two initials from joining in cursive scripts;
                // it is added only on API 17 and later.
                if (Build.VERSION.SDK_INT >= 17) {
                    stringBuilder.append("\u200c")
                }
                stringBuilder.appendCodePoint(ch!!)
            } else if (firstName?.isNotEmpty() == true) {
                // initial of the last word of the first name
                var a = firstName.length - 1
                while (a >= 0) {
                    // Only a space followed by a non-space counts as a word start, so "Ann Lee"
                    // gives "AL" while the one-word name "Ann" adds no second initial.
                    if (firstName[a] == ' ' && a != firstName.length - 1 && firstName[a + 1] != ' ') {
                        if (Build.VERSION.SDK_INT >= 17) {
                            stringBuilder.append("\u200c")
                        }
                        stringBuilder.appendCodePoint(firstName.codePointAt(a + 1))
                        break
                    }
                    a--
                }

            }
        }
        if (stringBuilder.isNotEmpty()) {
            try {
                // The uppercased initials are laid out once here, so draw only translates and
                // paints the cached layout.
                textLayout = StaticLayout(stringBuilder.toString().uppercase(), namePaint, textMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
                if (textLayout?.lineCount ?: 0> 0) {
                    textLeft = textLayout?.getLineLeft(0) ?: 0f
                    textWidth = textLayout?.getLineWidth(0) ?: 0f
                    textHeight = textLayout?.getLineBottom(0)?.toFloat() ?: 0f
                }
            } catch (e: Exception) {
                // If layout throws, the exception is only logged and the avatar keeps whatever
                // layout it had before.
                timber.log.Timber.d(e)
            }

        } else {
            // With no initials, draw paints only the circle.
            textLayout = null
        }
        // Requests a redraw so the new colors and text are shown.
        invalidateSelf()
    }
}
