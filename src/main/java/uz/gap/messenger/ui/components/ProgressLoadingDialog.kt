package uz.gap.messenger.ui.components

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A modal spinner with a message, shown while a request the screen waits on runs.
 */
class ProgressLoadingDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            addView(TextView(context).apply {
                text = arguments?.getString(MESSAGE).orEmpty()
                setPadding(padding, 0, 0, 0)
            })
        }
        isCancelable = false
        return AlertDialog.Builder(context).setView(content).create()
    }

    companion object {
        private const val MESSAGE = "message"

        /** Shows the dialog with [message]; dismiss the returned dialog when the work is done. */
        fun show(fragmentManager: FragmentManager, message: String): DialogFragment =
            ProgressLoadingDialog().apply {
                arguments = Bundle().apply { putString(MESSAGE, message) }
                show(fragmentManager, "progress")
            }
    }
}
