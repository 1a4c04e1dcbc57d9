/*
 * Builds a new RecordingView on each call; it starts hidden, with visibility GONE, so it takes no
 * layout space until shown.
 */
package uz.gap.messenger.ui.chat.input

import android.content.Context
import android.view.View

class HiddenSendButtonFactory(private val context: Context) : () -> RecordingView {
    override fun invoke(): RecordingView {
        return RecordingView(context).apply {
            visibility = View.GONE
        }
    }
}
