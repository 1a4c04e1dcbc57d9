/*
 * Builds the phone-number entry screen of the authorization flow and sends the entered number to
 * the server. EnterPhoneView pairs a country spinner with a digits field and draws the "+(code) "
 * prefix and an underline itself. Picking a country sets the prefix, the required digit count and
 * the field's length cap. A click on submit validates the number, disables the controls, sends the
 * full number through AuthorizationViewModel on an IO thread and hands the reply to the activity's
 * showConfirmation. ErrorConsumer shows failures as a toast.
 */
package uz.gap.messenger.ui.fragments

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProviders
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.connection.SocketViewModel
import uz.gap.messenger.ext.dpToPx
import uz.gap.messenger.ext.hideKeyboard
import uz.gap.messenger.ext.setThrottledClickListener
import uz.gap.messenger.ext.subscribeKt
import uz.gap.messenger.ext.withDataCenter
import uz.gap.messenger.ui.base.AuthorizationListener
import uz.gap.messenger.ui.base.BaseFragment
import uz.gap.messenger.ui.controllers.AuthorizationViewModel
import uz.gap.messenger.ui.views.TitledSubmitView

/**
 * Builds no layout from XML; onCreateView returns an EnterPhoneView that covers the whole
 * container.
 */
class PhoneFragment : BaseFragment() {
    companion object {
        fun newInstance(): PhoneFragment {
            return PhoneFragment()
        }
    }

    /**
     * Assigned in onCreateView, so the interaction toggles and click handlers only work after the
     * view exists.
     */
    private lateinit var root: EnterPhoneView

    /**
     * Custom view whose prefix text and underline are painted in onDraw rather than held in child
     * views.
     */
    class EnterPhoneView(context: Context) : TitledSubmitView(context) {

        /**
         * Holds the selected dial code without "+", so getPhoneNumber returns bare digits, e.g.
         * "998" followed by the typed digits.
         */
        private var countryCode: String? = null
        private var humanFriendlyFormat: String? = null
        /**
         * The measured width and height of humanFriendlyFormat in the input's paint; onDraw uses
         * them to place the prefix left of the field.
         */
        private var codeWidth = 0
        private var codeHeight = 0

        /**
         * Each entry is dial code to (required local digit count, spinner label); spinner
         * positions index straight into this list, so order matters.
         */
        private val countryCodes = listOf(
                998 to (9 to "\ud83c\uddfa\ud83c\uddff   Uzbekistan"),
                7 to (10 to "\ud83c\uddf7\ud83c\uddfa   Russia"),
                1 to (10 to "\ud83c\uddfa\ud83c\uddf8   USA"),
                49 to (11 to "\ud83c\udde9\ud83c\uddea   Germany"),
                39 to (10 to "\ud83c\uddee\ud83c\uddf9   Italy"),
                7 to (10 to "\ud83c\uddf0\ud83c\uddff   Kazakhstan"),
                90 to (10 to "\ud83c\uddf9\ud83c\uddf7   Turkey"),
                82 to (10 to "\ud83c\uddf0\ud83c\uddf7   Korea")
        )

        private val underlinePaint = Paint()

        val countrySelectionDropdown = Spinner(context)
        val phoneInput = AppCompatEditText(context)

        /**
         * Starts at 9 to match the first entry, which is selected by default.
         */
        var requiredMaxLength = 9

        init {
            title.text = "Choose your country"
            submit.text = "get code"

            requestFocusFromTouch()
            phoneInput.apply {
                hint = "Phone Number"
                textSize = 22f
                gravity = Gravity.CENTER_HORIZONTAL
                imeOptions = EditorInfo.IME_ACTION_GO
                inputType = InputType.TYPE_CLASS_PHONE
                // Sizes the field to the width of 12 to 16 zero characters at the text size set
                // just above.
                minWidth = paint.measureText("".padStart(12, '0')).toInt()
                maxWidth = paint.measureText("".padStart(16, '0')).toInt()
                layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        this@EnterPhoneView.dpToPx(48)

                ).also {
                    it.rightMargin = this@EnterPhoneView.dpToPx(24)
                    it.topMargin = this@EnterPhoneView.dpToPx(16)
                }

                // Removes the default background; the underline drawn in onDraw replaces it.
                ViewCompat.setBackground(this, null)

                setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        submit.performClick()
                        true
                    } else {
                        false
                    }
                }
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {

                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Enables submit once country code plus digits exceed 10 characters, e.g.
                        // "998" plus 8 digits gives 11; validatePhoneNumber still demands the
                        // exact count on click.
                        submit.isEnabled = getPhoneNumber().length > 10
                    }
                })
                setOnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus) {
                        hideKeyboard(this@EnterPhoneView)
                    }
                }
            }

            updateInputLengthFilter()

            countrySelectionDropdown.apply {
                prompt = title.text
                adapter = object : ArrayAdapter<CharSequence>(
                        context,
                        R.layout.support_simple_spinner_dropdown_item,
                        android.R.id.text1,
                        countryCodes.map { it.second.second }
                ) {
                    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                        return super.getView(position, convertView, parent).findViewById<TextView>(android.R.id.text1).apply {
                            textSize = 18f
                        }
                    }
                }
                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }

                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        val countryCode = countryCodes[position]
                        setCountryCode(countryCode.first.toString())
                        requiredMaxLength = countryCode.second.first
                        // Clears the old number before installing the new cap, because a
                        // LengthFilter limits only new input and would not shorten longer existing
                        // text.
                        phoneInput.setText("", TextView.BufferType.EDITABLE)
                        updateInputLengthFilter()
                    }
                }
                layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ).also {
                    it.topMargin = this@EnterPhoneView.dpToPx(8)
                }
            }

            // Sets the prefix for the first country so measurements exist before the spinner
            // reports any selection.
            setCountryCode(countryCodes.first().first.toString())



            // A ViewGroup skips onDraw by default; without this the prefix and underline would
            // never appear.
            setWillNotDraw(false)

            underlinePaint.color = Color.GRAY
            underlinePaint.style = Paint.Style.STROKE
            underlinePaint.strokeWidth = dpToPx(1f)

            addView(countrySelectionDropdown)
            addView(phoneInput)

            // Keeps submit last in drawing order, above the spinner and input added just before.
            submit.bringToFront()
            submit.isEnabled = false
        }

        /**
         * Must run whenever the code changes, since onDraw and the input's left margin depend on
         * the measured widths.
         */
        private fun setCountryCode(countryCode: String) {
            this.countryCode = countryCode
            this.humanFriendlyFormat = "+($countryCode) "
            // The bounds written to outRect cover only the first countryCode.length characters of
            // the format and are used only in the log line below.
            phoneInput.paint.getTextBounds(humanFriendlyFormat, 0, countryCode.length, outRect)
            codeWidth = phoneInput.paint.measureText(humanFriendlyFormat).toInt()

            codeHeight = phoneInput.paint.fontMetrics.run { bottom - top }.toInt()

            timber.log.Timber.i("HumanFriendlyFormat = $humanFriendlyFormat, outRect=${outRect.height()} rect=$outRect, codeHeight=$codeHeight")

            (phoneInput.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = (codeWidth / 2)
        }

        /**
         * Returns the code followed by the typed characters, with one leading "+" removed if
         * present.
         */
        fun getPhoneNumber(): String {
            var number = countryCode + phoneInput.text.toString()
            if (number[0] == '+') {
                number = number.substring(1)
            }
            return number
        }

        /**
         * Borrows the input's own paint so the prefix matches its font, then restores its color so
         * the field's text drawing is unchanged.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val temp = phoneInput.paint.color
            phoneInput.paint.color = phoneInput.currentTextColor
            // country code prefix left of the input
            val x = phoneInput.left * 1f - codeWidth
            val offset = phoneInput.lineHeight - codeHeight
            // Simplifies to top + codeHeight − (lineHeight − codeHeight) / 2; with lineHeight 60
            // and codeHeight 50 the baseline lands at top + 45.
            val y = phoneInput.top * 1f + (phoneInput.lineHeight - codeHeight) * .5f + codeHeight - offset

            timber.log.Timber.d("Baseline $y, width=${codeWidth}, codeHeight=$codeHeight, height=${phoneInput.height}, lineHeight=${phoneInput.lineHeight}")
            canvas.drawText(humanFriendlyFormat, x, y, phoneInput.paint)
            phoneInput.paint.color = temp
            // bottom line
            canvas.drawLine(x, phoneInput.bottom * 1f, phoneInput.right * 1f, phoneInput.bottom * 1f, underlinePaint)

        }

        /**
         * Replaces the whole filter array, so any other filters on phoneInput are dropped.
         */
        private fun updateInputLengthFilter() {
            phoneInput.filters = arrayOf(
                    InputFilter.LengthFilter(requiredMaxLength)
            )
        }

        /**
         * Requires digits only and exactly requiredMaxLength typed characters, e.g. 9 for the
         * first entry; a shorter number fails even if submit is enabled.
         */
        fun validatePhoneNumber(): Boolean {
            return TextUtils.isDigitsOnly(getPhoneNumber()) && phoneInput.text?.length == requiredMaxLength
        }
    }

    /**
     * Locks all three controls while a request is in flight so the number or country cannot change
     * mid-request.
     */
    private fun setCanUserInteractWithInterface(enabled: Boolean) {
        root.submit.isEnabled = enabled
        root.phoneInput.isEnabled = enabled
        root.countrySelectionDropdown.isEnabled = enabled
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = EnterPhoneView(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Clicks are throttled at 100 ms, so a quick double tap does not send two requests.
            submit.setThrottledClickListener(100L, View.OnClickListener {
                if (validatePhoneNumber()) {
                    setCanUserInteractWithInterface(false)
                    ViewModelProviders.of(requireActivity()).get(AuthorizationViewModel::class.java)
                            .sendPhoneNumber(getPhoneNumber())
                            .withDataCenter(GapApplication.dataCenterConnection)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnEvent { _, _ -> setCanUserInteractWithInterface(true) }
                            .subscribeKt(Consumer { confirmation ->
                                if (this@PhoneFragment.isDetached) return@Consumer
                                (this@PhoneFragment.activity as? AuthorizationListener)?.showConfirmation(getPhoneNumber(), confirmation)
                            }, ErrorConsumer(it))
                } else {
                    // Shown when validation fails, quoting the digit count the selected country
                    // needs.
                    Toast.makeText(it.context, "Hey, we need your phone number to be $requiredMaxLength digits", Toast.LENGTH_LONG).show()
                }
            })
        }
        return root
    }

    /**
     * Prints the stack trace, then toasts the server's error message for ApiException or the
     * throwable's localized message otherwise.
     */
    private class ErrorConsumer(val view: View) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
            if (t is SocketViewModel.ApiException) {
                Toast.makeText(view.context, t.error.errorMessage, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(view.context, t.localizedMessage, Toast.LENGTH_LONG).show()
            }
        }
    }
}
