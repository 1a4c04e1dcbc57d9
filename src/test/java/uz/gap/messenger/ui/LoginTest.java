/*
 * Drives a new user's sign-up through the real screens against the local server, and checks how
 * the phone form measures. The first test types nine local digits and waits until the server has
 * issued a code and a second EditText exists. It submits the code with the keyboard's Done action,
 * then fills the sign-up dialog after first trying to submit it empty. It ends when the launcher
 * starts MainActivity and the server holds the typed name. The second test measures the form with
 * unbounded height and lays it out at the measured size.
 */
package uz.gap.messenger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;
import uz.gap.messenger.ui.views.TitledSubmitView;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void newUserSignsUpWithPhoneAndCode() throws Exception {
        MessengerServer server = AppTestSupport.server();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();

        // The phone screen holds one EditText, so the first one found is the phone field.
        EditText phone = find(root, EditText.class, v -> true);
        phone.setText("901112233");
        withText(root, "get code").performClick();
        // Both conditions are awaited, since either can come first and the next step needs both
        // the code and its field.
        idleUntil("the code screen", () -> server.lastCode("998901112233") != null
                && find(root, EditText.class, v -> v != phone) != null);

        // Any EditText other than the phone field is taken to be the code field.
        EditText code = find(root, EditText.class, v -> v != phone);
        code.setText(server.lastCode("998901112233"));
        code.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idleUntil("the sign-up form", () -> ShadowDialog.getLatestDialog() != null);

        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        View formRoot = form.getWindow().getDecorView();
        // Pressing OK with both names empty must not close the dialog; the idle lets any dismissal
        // post before isShowing is read.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("an empty first name keeps the form open", form.isShowing());
        // The name fields are found by their hint text.
        find(formRoot, EditText.class, v -> "First name".contentEquals(v.getHint())).setText("Ali");
        find(formRoot, EditText.class, v -> "Last name".contentEquals(v.getHint())).setText("Valiyev");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The peek leaves the started intent queued, so getNextStartedActivity below still returns
        // it.
        idleUntil("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The server stores first and last name joined by one space.
        assertEquals("Ali Valiyev", server.userName(server.userId("998901112233")));
    }

    /** Measured without an exact height, the phone form takes its rows as onLayout stacks them. */
    @Test
    public void thePhoneFormMeasuresToItsStackedRows() {
        View root = Robolectric.buildActivity(LauncherActivity.class).setup().get().getWindow().getDecorView();
        TitledSubmitView form = find(root, TitledSubmitView.class, v -> true);
        form.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        form.layout(0, 0, form.getMeasuredWidth(), form.getMeasuredHeight());
        assertTrue("the button lies inside the form", form.getSubmit().getBottom() <= form.getMeasuredHeight());
    }
}
