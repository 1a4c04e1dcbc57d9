/*
 * Builds a new white text view at size 16 on each call, spanning the parent's width and only as
 * tall as its text.
 */
package uz.gap.messenger.ui.main

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import uz.gap.messenger.ext.dp

internal class BodyTextFactory(private val context : Context) : () -> AppCompatTextView {
    override fun invoke(): AppCompatTextView {
        return AppCompatTextView(context).apply {
            // These are LinearLayoutCompat params, so the view expects a linear parent; there is
            // no top margin, and the bottom gap is 4.
            layoutParams   = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also { it.setMargins(dp(16), 0, dp(16), dp(4)) }
            setTextColor(Color.WHITE)
            textSize = 16.toFloat()
        }

    }
}
