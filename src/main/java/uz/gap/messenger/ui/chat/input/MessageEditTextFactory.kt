/*
 * Creates the styled message input field for a ChatInputView and attaches its text, click and
 * focus listeners. Each listener holds this factory and reaches the input view through
 * chatInputView, either to toggle the send button or to notify the chat callback. Every call
 * returns a new field with its own listeners.
 */
package uz.gap.messenger.ui.chat.input

import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.ViewCompat

class MessageEditTextFactory(
    val chatInputView: ChatInputView,
    private val context: Context
) : () -> AppCompatEditText {
    override fun invoke(): AppCompatEditText {
        return AppCompatEditText(context).apply {
            // Clears the default background drawable.
            ViewCompat.setBackground(this, null)
            inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            imeOptions = EditorInfo.IME_ACTION_SEND
            typeface = Typeface.SANS_SERIF
            // Longer multi-line text scrolls inside the field instead of growing it.
            maxLines = 4
            hint = "Message"
            setHintTextColor(0xFF666666.toInt())
            // The watcher is bound to this same field, so it reads the text the user is typing.
            addTextChangedListener(InputTextWatcher(this, this@MessageEditTextFactory))
            setOnClickListener(InputClickListener(this@MessageEditTextFactory))
            onFocusChangeListener = InputFocusListener(this@MessageEditTextFactory)
        }

    }
}
