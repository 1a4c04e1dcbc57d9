/*
 * Builds a new ProgressBar with alpha zero, so it keeps its layout space but draws nothing.
 */
package uz.gap.messenger.ui.chat.input

import android.content.Context
import android.widget.ProgressBar

class TransparentProgressFactory(private val context: Context) : () -> ProgressBar {

    override fun invoke(): ProgressBar {
        return ProgressBar(context).apply {
            alpha = 0f
        }
    }
}
