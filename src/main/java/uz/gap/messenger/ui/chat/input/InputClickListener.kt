/*
 * Forwards each click on the message field to the chat input callback, if one is set.
 */
package uz.gap.messenger.ui.chat.input

import android.view.View

class InputClickListener(private val factory: MessageEditTextFactory) : View.OnClickListener {
    override fun onClick(v: View?) {
        factory.chatInputView.chatInputCallback?.onEditTextClicked()
    }
}
