/*
 * Shows a screen where the user enters a six-character verification code sent to a phone number,
 * submits it for authorization, and may request a new code once a countdown ends. The fragment
 * reads the phone number and a Confirmation from its arguments, which newInstance must set.
 * ConfirmationView builds and stacks the widgets, while the fragment wires them to
 * AuthorizationViewModel. Submitting disables input, authorizes, and then either dismisses the
 * screen through the activity or re-enables input and shows a toast. A self-reposting Runnable
 * updates the countdown each second until the resend link appears; onDestroyView removes it.
 */
package uz.gap.messenger.ui.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProviders

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.connection.SocketViewModel
import uz.gap.messenger.ext.applyGravity
import uz.gap.messenger.ext.disposeSingleOnDestroy
import uz.gap.messenger.ext.dpToPx
import uz.gap.messenger.ext.onTextChanged
import uz.gap.messenger.ext.setThrottledClickListener
import uz.gap.messenger.ext.subscribeKt
import uz.gap.messenger.ui.base.AuthorizationListener
import uz.gap.messenger.ui.base.BaseFragment
import uz.gap.messenger.ui.controllers.AuthorizationViewModel
import uz.gap.messenger.ui.controllers.UserViewModel
import uz.gap.messenger.ui.views.TitledSubmitView

class CodeConfirmFragment : BaseFragment() {

    /**
     * Built lazily on first access and reused across view recreations; a missing phone number
     * becomes an empty string.
     */
    private val root: ConfirmationView by lazy {
        val phoneNumber = arguments?.getString("phoneNumber") ?: ""
        ConfirmationView(phoneNumber, requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            // Taps within 100 ms of each other are throttled; the code must be exactly maxLength
            // characters before any request is made.
            submit.setThrottledClickListener(100L) { view ->
                if (!validateConfirmationPhone()) {
                    Toast.makeText(view.context, "6 digits long code expected", Toast.LENGTH_LONG)
                        .show()
                    return@setThrottledClickListener
                }
                // Without a stored Confirmation a default instance is used, so hasCodeAbility
                // still has a value; the form is disabled until the request finishes.
                val confirmation = (arguments?.getParcelable<AuthorizationViewModel.Confirmation>("confirmation")
                    ?: AuthorizationViewModel.Confirmation(true, "", 10, true)).apply {
                    setCanUserInteractWithInterface(false)
                }

                // Authorizes, then flatMaps the result into UserViewModel's new-account dispatch,
                // so success means both steps completed; work runs on the io scheduler and results
                // arrive on the main thread.
                ViewModelProviders.of(requireActivity()).get(AuthorizationViewModel::class.java)
                    .authorize(
                        phoneNumer = phoneNumber,
                        hasCodeAbility = confirmation.hasCodeAbility,
                        code = getConfirmationCode()
                    )
                    .flatMap(GapApplication.dataCenterConnection.of<UserViewModel>()::dispatchNewAccountAuthorized)
                    .disposeSingleOnDestroy(GapApplication.dataCenterConnection)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeKt({
                        (activity as? AuthorizationListener)?.dismissConfirmation()
                    }) {
                        Timber.e(it)
                        // The fragment may be detached by the time the error arrives, so the
                        // remaining UI work is skipped.
                        if (context == null) return@subscribeKt
                        setCanUserInteractWithInterface(true)
                        it.printStackTrace()
                        // Known server error strings get their own message and return early; any
                        // other error falls through to the generic toast built from
                        // localizedMessage.
                        if (it is SocketViewModel.ApiException) {
                            val errorStringCode = it.error.errorMessage
                            Timber.d("Send code response : ${errorStringCode}")
                            if (errorStringCode == "PHONE_CODE_EXPIRED") {
                                Toast.makeText(
                                    requireContext(),
                                    "Your code has been expired, resend to gain new code",
                                    Toast.LENGTH_LONG
                                ).show()
                                return@subscribeKt
                            } else if (errorStringCode == "PHONE_CODE_INVALID") {
                                Toast.makeText(
                                    requireContext(),
                                    "Your code is invalid, resend to gain new code",
                                    Toast.LENGTH_LONG
                                ).show()
                                return@subscribeKt
                            } else if (errorStringCode == "FLOOD_WAIT") {
                                Toast.makeText(
                                    requireContext(),
                                    "Please, try again later. (FLOODING)",
                                    Toast.LENGTH_LONG
                                ).show()
                                return@subscribeKt
                            } else if (errorStringCode == "PHONE_NUMBER_UNOCCUPIED") {
                                // The number has no account, so the entered code, phone number and
                                // confirmation are handed to the activity through
                                // showCodeConfirmation.
                                Timber.d("Need go to sign up")
                                (activity as? AuthorizationListener)?.showCodeConfirmation(
                                    getConfirmationCode(),
                                    phoneNumber,
                                    confirmation
                                )
                                return@subscribeKt
                            }
                        }
                        Toast.makeText(
                            requireContext(),
                            it.localizedMessage,
                            Toast.LENGTH_LONG
                        ).show()
                    }

            }
        }
    }

    /**
     * Typing re-evaluates submit.isEnabled through the text listener, so re-enabling here is
     * overridden by validation on the next edit.
     */
    private fun setCanUserInteractWithInterface(enabled: Boolean) {
        root.confirmationCode.isEnabled = enabled
        root.submit.isEnabled = enabled
        root.resendText.isEnabled = enabled
    }


    fun scheduleResendTimeout() {
        // Unlike the submit path there is no default here, so the fragment must be created with a
        // confirmation argument.
        val confirmation = arguments?.getParcelable<AuthorizationViewModel.Confirmation>("confirmation")?: throw NullPointerException("confirmation not found in arguments")
        val started = System.currentTimeMillis()
        // The timeout is read as seconds; a timeout of 60 gives an until value 60,000 ms after
        // started.
        val until = started + TimeUnit.SECONDS.toMillis(confirmation.timeout)
        // Shows the full timeout at once, for example 60 renders as 01:00, before the first
        // delayed tick.
        root.onResendTimeoutTick((until - started) / 1000)
        rootDelayedTick(until)
    }

    /**
     * Holds the Runnable most recently scheduled on root, so onDestroyView can cancel the pending
     * one.
     */
    private var resendTick: Runnable? = null

    private fun rootDelayedTick(until: Long) {
        // The outer Runnable waits one second, then creates the ticking Runnable, stores it in
        // resendTick and runs it, so from then on resendTick points at the instance that keeps
        // reposting itself.
        root.postDelayed(Runnable {
            object : Runnable {
                override fun run() {
                    // Integer division truncates; 59,400 ms left shows 59 seconds, and a slightly
                    // negative remainder shows 0.
                    val left = until - System.currentTimeMillis()
                    root.onResendTimeoutTick(left / 1000)
                    if (left > 0) {
                        root.postDelayed(this, 1_000L)
                        return
                    }
                    // Once time runs out, the countdown text is replaced with the clickable resend
                    // link.
                    root.setResendAvailable(View.OnClickListener {
                        root.resendText.isEnabled = false
                        // The new countdown uses the confirmation in arguments at the moment of
                        // the click; the updated one is stored only after sendCode succeeds, so it
                        // applies to later countdowns.
                        scheduleResendTimeout()
                        val safeArgs = arguments ?: throw NullPointerException("no args")
                        val safePhoneNumber = safeArgs.getString("phoneNumber")
                        ViewModelProviders
                            .of(requireActivity()).get(AuthorizationViewModel::class.java).sendCode(safePhoneNumber)
                            .disposeSingleOnDestroy(this@CodeConfirmFragment)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnEvent { _, _ -> root.resendText.isEnabled = true }
                            .subscribeKt(
                                { updatedConfirmation ->
                                    safeArgs.putParcelable("confirmation", updatedConfirmation)
                                }
                            )
                    })
                }

            }.also { resendTick = it }.run()
        }.also { resendTick = it }, 1_000L)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Starts the countdown on every view creation, because root survives view destruction.
        scheduleResendTimeout()
        return root
    }

    override fun onDestroyView() {
        // Without this removal the ticking Runnable would keep reposting on root after the view is
        // gone.
        resendTick?.let { root.removeCallbacks(it) }
        resendTick = null
        super.onDestroyView()
    }

    class ConfirmationView(phoneNumber: String, context: Context) : TitledSubmitView(context) {
        val confirmationCode = AppCompatEditText(context)
        val resendText = AppCompatTextView(context)
        private val maxLength = 6
        fun getConfirmationCode(): String {
            return confirmationCode.text.toString()
        }

        fun validateConfirmationPhone(): Boolean {
            // Only the length is checked; the LengthFilter stops input beyond six characters, so a
            // length of six means the field is full.
            return confirmationCode.text != null && confirmationCode.text!!.length == maxLength
        }

        fun onResendTimeoutTick(tick: Long) {
            // Formats seconds as minutes and seconds, for example 75 becomes 01:15.
            val formattedTime = DateUtils.formatElapsedTime(tick)
            resendText.text = "No code? - Resend after $formattedTime"
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            // boundsRect spans the view's own size starting at zero, since children are placed in
            // local coordinates.
            boundsRect.set(0, 0, right - left, bottom - top)
            var y = 0
            // Children are stacked vertically, each centered horizontally below the previous one
            for (childIndex in 0 until childCount) {
                val child = getChildAt(childIndex)
                // Every child must carry MarginLayoutParams, otherwise this cast throws during
                // layout.
                val layoutParams = child.layoutParams as ViewGroup.MarginLayoutParams
                getChildAt(childIndex).applyGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, boundsRect, outRect, 0, y + layoutParams.topMargin)
                // y tracks the previous child's bottom plus its bottom margin; a child placed at
                // top 16 with height 48 gives y = 64 plus its bottom margin for the next child.
                y = child.bottom + layoutParams.bottomMargin
            }
        }

        private var lastClick: Long = 0

        fun setResendAvailable(click: OnClickListener) {
            // The whole uppercase word is blue, underlined and clickable; the click only works
            // because resendText uses LinkMovementMethod.
            val sb = SpannableString("resend".uppercase())
            sb.setSpan(
                ForegroundColorSpan(Color.BLUE), 0, sb.length,
                0
            )
            sb.setSpan(UnderlineSpan(), 0, sb.length, 0)
            sb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Ignores taps that follow the previous one within 100 ms
                    if (System.currentTimeMillis() - lastClick > 100) {
                        click.onClick(widget)
                    }
                    // Updated on ignored taps as well, so a steady stream of fast taps keeps being
                    // ignored.
                    lastClick = System.currentTimeMillis()
                }
            }, 0, sb.length, 0)
            resendText.text = sb
        }

        init {
            isFocusableInTouchMode = true
            title.text = "Enter verification code"
            submit.text = "Enter Nimbus"
            with(confirmationCode) {
                hint = "Enter verification code we sent to\n${phoneNumber} "
                textSize = 16f
                filters = arrayOf(InputFilter.LengthFilter(maxLength))
                gravity = Gravity.CENTER_HORIZONTAL
                imeOptions = EditorInfo.IME_ACTION_DONE
                inputType = InputType.TYPE_CLASS_PHONE
                // The minimum width equals the measured width of eight zero characters in the
                // field's current paint.
                minWidth = paint.measureText("".padStart(8, '0')).toInt()
                minHeight = this@ConfirmationView.dpToPx(48)
                layoutParams = FrameLayout.LayoutParams(
                    WRAP_CONTENT,
                    WRAP_CONTENT
                ).apply {
                    leftMargin = this@ConfirmationView.dpToPx(24)
                    rightMargin = this@ConfirmationView.dpToPx(24)
                    topMargin = this@ConfirmationView.dpToPx(16)
                }
                onTextChanged { view, editable ->
                    if (editable.isNotEmpty()) {
                        // Non-empty input gets a fixed 48 dp height and larger text; clearing the
                        // field returns to wrap-content and 16f.
                        layoutParams.height = view.dpToPx(48)
                        textSize = 20f
                    } else {
                        layoutParams.height = WRAP_CONTENT
                        textSize = 16f
                    }
                    // Keeps the submit button's enabled state in step with the length check after
                    // every edit.
                    submit.isEnabled = validateConfirmationPhone()
                }

                setOnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // The keyboard's Done action goes through the same throttled submit
                        // handler as a tap.
                        submit.performClick()
                        return@setOnEditorActionListener true
                    }
                    return@setOnEditorActionListener false
                }
            }

            with(resendText) {
                TextViewCompat.setTextAppearance(this, R.style.TextAppearance_AppCompat_Caption)
                textSize = 14f
                gravity = Gravity.CENTER_HORIZONTAL
                movementMethod = LinkMovementMethod.getInstance()
                layoutParams = FrameLayout.LayoutParams(
                    WRAP_CONTENT,
                    WRAP_CONTENT
                ).apply {
                    topMargin = this@ConfirmationView.dpToPx(8)
                }
            }

            addView(confirmationCode)
            // bringToFront moves submit to the end of the child list, so the layout loop places it
            // below the code field, and resendText, added afterwards, below submit.
            submit.bringToFront()
            // Starts disabled because the field is empty.
            submit.isEnabled = false
            addView(resendText)
        }
    }

    companion object {
        /**
         * Stores the two argument keys that root and scheduleResendTimeout read.
         */
        fun newInstance(phoneNumber: String, confirmation: AuthorizationViewModel.Confirmation): CodeConfirmFragment {
            val fragment = CodeConfirmFragment()
            fragment.arguments = Bundle().apply {
                putString("phoneNumber", phoneNumber)
                putParcelable("confirmation", confirmation)
            }

            return fragment
        }
    }
}
