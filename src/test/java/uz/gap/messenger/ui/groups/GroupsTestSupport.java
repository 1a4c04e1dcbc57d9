package uz.gap.messenger.ui.groups;

import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.controllers.ContactsViewModel;

/** Groups: signs a server user in through the app's classes and drives the group screens. */
final class GroupsTestSupport {
    private GroupsTestSupport() {}

    /**
     * Makes the account of [phone], puts the phones [contacts] in the device's phone book and signs
     * the app in as the account; the sign-in's contact sync imports them.
     */
    static long signIn(String phone, String... contacts) throws Exception {
        MessengerServer server = AppTestSupport.server();
        long id = server.addUser(phone, "Ann", "Owner");
        PhoneBook.phones = contacts;
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppTestSupport.signIn(phone);
        GapApplication app = GapApplication.Companion.instance();
        ContactsViewModel contactsModel = app.of(ContactsViewModel.class);
        idleUntil("the contacts", () -> contactsModel.getUsers().getValue() != null
                && contactsModel.getUsers().getValue().size() == contacts.length);
        return id;
    }

    /** The device's phone book: one contact per phone, named after its number. */
    public static final class PhoneBook extends ContentProvider {
        static String[] phones = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            for (String phone : phones) {
                rows.addRow(uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
                        ? new Object[] {phone, phone, 2, null} : new Object[] {phone, phone, "", null, phone});
            }
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The chats page's compose button, then New Group: picks the contacts named [members] and opens the title screen. */
    static View pickMembers(FragmentActivity activity, String... members) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        find(root, FloatingActionButton.class, v -> true).performClick();
        idleUntil("the new chat screen", () -> withText(root, "New Group") != null);
        root.findViewById(ViewIds.layoutNewGroup).performClick();
        idleUntil("the contacts to pick", () -> row(fragment(activity, "selectUserForNewGroup"), members[0]) != null);
        for (String name : members) row(fragment(activity, "selectUserForNewGroup"), name).performClick();
        idleUntil("the pick button", () -> fragment(activity, "selectUserForNewGroup").findViewById(ViewIds.fab).isShown());
        fragment(activity, "selectUserForNewGroup").findViewById(ViewIds.fab).performClick();
        idleUntil("the title screen", () -> fragment(activity, "createGroup") != null);
        return fragment(activity, "createGroup");
    }

    /** Types [title] on the title screen and taps its done button. */
    static void create(View titleScreen, String title) throws InterruptedException {
        ((EditText) titleScreen.findViewById(uz.gap.messenger.R.id.editTextName)).setText(title);
        titleScreen.findViewById(ViewIds.fab).performClick();
        idleUntil("the click", () -> true);
    }

    /** Waits for the open conversation's header to show [title], taps it and returns the group info screen. */
    static View openInfo(FragmentActivity activity, String title) throws InterruptedException {
        idleUntil("the group's header", () -> fragment(activity, "conversation") != null
                && withText(fragment(activity, "conversation"), title) != null);
        ((View) withText(fragment(activity, "conversation"), title).getParent().getParent()).performClick();
        idleUntil("the group info", () -> fragment(activity, "groupProfile") != null);
        return fragment(activity, "groupProfile");
    }

    /** The view of the fragment added under [tag], or null. */
    static View fragment(FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || !f.isResumed() ? null : f.getView();
    }

    /** The row of the first list under [root] that shows [text], or null. */
    static View row(View root, String text) {
        RecyclerView list = root == null ? null : find(root, RecyclerView.class, v -> v.getChildCount() > 0);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), android.widget.TextView.class, v -> v.getText().toString().startsWith(text)) != null)
                return list.getChildAt(i);
        }
        return null;
    }
}
