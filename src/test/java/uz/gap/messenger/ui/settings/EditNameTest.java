package uz.gap.messenger.ui.settings;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.ui.settings.SettingsSupport.drawer;
import static uz.gap.messenger.ui.settings.SettingsSupport.openSettings;
import static uz.gap.messenger.ui.settings.SettingsSupport.shown;
import static uz.gap.messenger.ui.settings.SettingsSupport.signUp;
import static uz.gap.messenger.ui.settings.SettingsSupport.start;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class EditNameTest {

    @Test
    public void newNameShowsInSettingsDrawerAndServer() throws Exception {
        long me = signUp("998912000001", "Olim", "Karimov");
        MainActivity activity = start();
        Fragment settings = openSettings(activity);
        TextView title = settings.requireView().findViewById(ViewIds.textViewTitle);
        idleUntil("the name in settings", () -> "Olim Karimov".contentEquals(title.getText()));

        settings.requireView().findViewById(ViewIds.fab).performClick();
        View edit = shown(activity, "editProfile").requireView();
        EditText first = edit.findViewById(ViewIds.editTextFirstName);
        idleUntil("the stored first name", () -> "Olim".contentEquals(first.getText()));
        first.setText("Bobur");
        ((EditText) edit.findViewById(ViewIds.editTextLastName)).setText("Aliyev");
        edit.findViewById(ViewIds.fab).performClick();

        idleUntil("the edit screen to close", () -> activity.getSupportFragmentManager().findFragmentByTag("editProfile") == null);
        assertEquals("Bobur Aliyev", AppTestSupport.server().userName(me));
        idleUntil("the new name in settings", () -> "Bobur Aliyev".contentEquals(title.getText()));
        View drawer = drawer(activity);
        idleUntil("the new name in the drawer", () -> find(drawer, TextView.class, v -> "Bobur Aliyev".contentEquals(v.getText())) != null);
    }
}
