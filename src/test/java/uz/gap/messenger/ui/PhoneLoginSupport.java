package uz.gap.messenger.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.robolectric.Robolectric;

import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

/** Login by phone through the app's screens: the phone screen, then the code screen. */
final class PhoneLoginSupport {
    private PhoneLoginSupport() {}

    static LauncherActivity launch() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    /** Types the nine local digits of an Uzbek number, asks for a code and returns the code field. */
    static EditText requestCode(MessengerServer server, Activity activity, String local) throws InterruptedException {
        find(activity.getWindow().getDecorView(), EditText.class, v -> true).setText(local);
        withText(activity.getWindow().getDecorView(), "get code").performClick();
        idleUntil("the code screen", () -> server.lastCode("998" + local) != null && codeField(activity) != null);
        return codeField(activity);
    }

    static EditText codeField(Activity activity) {
        return find(activity.getWindow().getDecorView(), EditText.class,
                v -> v.getHint() != null && v.getHint().toString().startsWith("Enter verification code"));
    }

    /** Types the code and presses the keyboard's Done, as the user does. */
    static void enterCode(EditText field, String code) {
        field.setText(code);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Waits until the activity opens the main screen. */
    static void awaitMain(Activity activity) throws InterruptedException {
        idleUntil("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
