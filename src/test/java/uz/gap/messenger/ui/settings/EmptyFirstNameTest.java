package uz.gap.messenger.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.ui.settings.SettingsSupport.app;
import static uz.gap.messenger.ui.settings.SettingsSupport.openSettings;
import static uz.gap.messenger.ui.settings.SettingsSupport.outcome;
import static uz.gap.messenger.ui.settings.SettingsSupport.shown;
import static uz.gap.messenger.ui.settings.SettingsSupport.signUp;
import static uz.gap.messenger.ui.settings.SettingsSupport.start;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.connection.SocketViewModel;
import uz.gap.messenger.ui.controllers.UserViewModel;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class EmptyFirstNameTest {

    @Test
    public void emptyFirstNameCannotBeSaved() throws Exception {
        long me = signUp("998912000004", "Jasur", "Nazarov");
        MainActivity activity = start();
        openSettings(activity).requireView().findViewById(ViewIds.fab).performClick();
        View edit = shown(activity, "editProfile").requireView();
        EditText first = edit.findViewById(ViewIds.editTextFirstName);
        FloatingActionButton save = edit.findViewById(ViewIds.fab);
        idleUntil("the stored first name", () -> "Jasur".contentEquals(first.getText()));
        assertFalse(save.isOrWillBeHidden());

        first.setText("");
        assertTrue("no save button without a first name", save.isOrWillBeHidden());

        // Blanks pass the screen's check; the name request is refused and nothing changes.
        Object refused = outcome("the refusal", app().of(UserViewModel.class).setSelfName("  ", "Nazarov"));
        assertEquals("FIRSTNAME_INVALID", ((SocketViewModel.ApiException) refused).getError().getErrorMessage());
        assertEquals("Jasur Nazarov", AppTestSupport.server().userName(me));
    }
}
