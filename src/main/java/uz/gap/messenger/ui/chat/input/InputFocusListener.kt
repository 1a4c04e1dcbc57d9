/*
 * Tells the chat input callback when the message field gains focus; losing focus is ignored, and
 * nothing happens without a callback.
 */
package uz.gap.messenger.ui.chat.input

import android.view.View

class InputFocusListener(private val factory: MessageEditTextFactory) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            factory.chatInputView.chatInputCallback?.onEditTextFocused()
        }
    }
}
