/*
 * On each text change, shows the send button only when the trimmed text is non-empty, then passes
 * the text to the chat callback.
 */
package uz.gap.messenger.ui.chat.input

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText

class InputTextWatcher(
    private val editText: AppCompatEditText,
    private val factory: MessageEditTextFactory
) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Reads the field itself and trims it, so input such as three spaces counts as empty and
        // hides the button.
        val text = editText.text?.toString()?.trim() ?: ""
        factory.chatInputView.setSendButtonVisible(text.isNotEmpty())

        // The callback gets the untrimmed s and is skipped for blank text.
        if (s != null && text.isNotEmpty()) {
            factory.chatInputView.chatInputCallback?.onTextChanged(s)
        }
    }
}
