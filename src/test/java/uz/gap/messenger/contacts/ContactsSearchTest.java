/*
 * Checks that the Contacts toolbar search narrows the list to names containing the query, ignoring
 * case.
 */
package uz.gap.messenger.contacts;

import static org.junit.Assert.assertEquals;
import static uz.gap.messenger.contacts.ContactsTestSupport.names;

import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import uz.gap.messenger.R;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactsSearchTest {

    @Test
    public void searchFiltersContactsByName() throws Exception {
        ContactsTestSupport.signedInWithContacts("9989000010");
        MainActivity activity = ContactsTestSupport.openContacts();

        Toolbar toolbar = ContactsTestSupport.screen(activity, "contacts").findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.search);
        // The SearchView is the menu item's action view, so the item is expanded before the query
        // is set and submitted.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ALI", true);
        // Runs pending main-looper work so the filtered rows are laid out before they are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Upper-case "ALI" matches "Aliyev" and the "ali" in "Salima", while "Zed Kamol" contains
        // no such letters.
        assertEquals(List.of("Bek Aliyev", "Salima Karimova"), names(activity, "contacts"));
    }
}
