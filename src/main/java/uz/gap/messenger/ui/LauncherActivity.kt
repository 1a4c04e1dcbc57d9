/*
 * Checks at start whether a user is already signed in; if so it forwards the notification extras
 * to MainActivity and finishes, otherwise it hosts the sign-in fragments in a container built in
 * code. The listener methods move the sign-in along: showConfirmation pushes the code screen onto
 * the back stack, showCodeConfirmation asks a new user for a name, and signUp registers the
 * account and then calls dismissConfirmation, which opens the main screen. The one registration
 * subscription is kept in disposables and ends with the activity.
 */
package uz.gap.messenger.ui

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.connection.SocketViewModel
import uz.gap.messenger.ui.base.AuthorizationListener
import uz.gap.messenger.ui.controllers.AuthorizationViewModel
import uz.gap.messenger.ui.controllers.UserViewModel
import uz.gap.messenger.ui.fragments.CodeConfirmFragment
import uz.gap.messenger.ui.fragments.PhoneFragment
import uz.gap.messenger.ui.main.MainActivity

/**
 * The launcher: the first screen of the app. A signed-in user goes straight on to the main screen;
 * anyone else signs in here with their phone number and the code sent to it.
 */
class LauncherActivity : AppCompatActivity(), AuthorizationListener {

    /**
     * Holds the sign-up request, so that onDestroy disposes it and a late result does not show a
     * toast or open the main screen from a destroyed activity.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (GapApplication.instance().of(UserViewModel::class.java).hasAuthorized) {
            // Opens the main screen and returns, so a finishing activity sets up no content view
            // and no fragment.
            openMain()
            return
        }
        // The FrameLayout gets R.id.container because every fragment transaction here targets that
        // id; no layout file is inflated.
        setContentView(FrameLayout(this).apply { id = R.id.container })
        // After recreation the fragment manager restores the earlier fragments and back stack, and
        // adding PhoneFragment again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, PhoneFragment.newInstance()).commit()
        }
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /** Opens the main screen with the conversation a notification asked for, and leaves. */
    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java).apply {
            // Both keys are always put; -1 goes on when the launching intent lacks the extra, as
            // on a plain start from the home screen.
            putExtra(PEER_USER_ID, intent.getLongExtra(PEER_USER_ID, -1))
            putExtra(PEER_CHAT_ID, intent.getLongExtra(PEER_CHAT_ID, -1))
        })
        // Finishing takes the launcher off the task, so back from the main screen does not return
        // to sign-in.
        finish()
    }

    /**
     * Replace plus addToBackStack lets back from the code screen return to the phone screen.
     */
    private fun show(fragment: Fragment, name: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, name)
            .addToBackStack(name)
            .commit()
    }

    override fun showConfirmation(number: String, confirmation: AuthorizationViewModel.Confirmation) {
        show(CodeConfirmFragment.newInstance(number, confirmation), "confirmation")
    }

    /**
     * The number has no account yet: asks for the user's name and makes the account with the
     * [code] that was sent to [number].
     */
    override fun showCodeConfirmation(code: String, number: String, confirmation: AuthorizationViewModel.Confirmation) {
        val firstName = AppCompatEditText(this).apply { hint = "First name"; inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS }
        val lastName = AppCompatEditText(this).apply { hint = "Last name"; inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS }
        val form = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Padding of 24 dp in pixels: at density 2.0 this gives 48 px on the sides and 24 px
            // on top.
            val padding = (24 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding / 2, padding, 0)
            addView(firstName)
            addView(lastName)
        }
        val dialog = AlertDialog.Builder(this)
            .setTitle("Sign up")
            .setView(form)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Sign up", null)
            .show()
        // Set after show, so an empty first name leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // Trimmed first, so a name of only spaces counts as empty.
            val first = firstName.text?.toString()?.trim().orEmpty()
            if (first.isEmpty()) {
                Toast.makeText(this, "Please enter your first name", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            dialog.dismiss()
            // The last name may be empty; only the first name is required.
            signUp(number, code, first, lastName.text?.toString()?.trim().orEmpty())
        }
    }

    private fun signUp(number: String, code: String, firstName: String, lastName: String) {
        val users = GapApplication.instance().of(UserViewModel::class.java)
        // Registration runs first, and then the account is handed to UserViewModel. Results are
        // observed on the main thread because both the toast and openMain touch the UI. An
        // ApiException shows the server's message; any other error shows its own localized
        // message.
        disposables.add(ViewModelProvider(this).get(AuthorizationViewModel::class.java)
            .register(number, code, firstName, lastName)
            .flatMap(users::dispatchNewAccountAuthorized)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dismissConfirmation() }) { error ->
                val message = (error as? SocketViewModel.ApiException)?.error?.errorMessage ?: error.localizedMessage
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            })
    }

    /** Login is over: the account is stored, so the main screen opens. */
    override fun dismissConfirmation() {
        openMain()
    }

    /**
     * Extra keys read from the launching intent and passed on to MainActivity under the same
     * names.
     */
    companion object {
        const val PEER_USER_ID = "peer_user_id"
        const val PEER_CHAT_ID = "peer_chat_id"
    }
}
