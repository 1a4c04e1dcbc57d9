/*
 * Builds a new white text view at size 14 on each call, spanning the parent's width and only as
 * tall as its text, for a linear parent.
 */
package uz.gap.messenger.ui.main

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import uz.gap.messenger.ext.dp

internal class SubtitleTextFactory(private val context : Context) : () -> AppCompatTextView {
    override fun invoke(): AppCompatTextView {
        return AppCompatTextView(context).apply {
            // The bottom margin is 8, not the body text's 4, with 16 on each side and none on top.
            layoutParams   = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also { it.setMargins(dp(16), 0, dp(16), dp(8)) }
            setTextColor(Color.WHITE)
            textSize = 14.toFloat()
        }

    }
}
