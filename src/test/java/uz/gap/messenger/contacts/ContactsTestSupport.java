package uz.gap.messenger.contacts;

import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.schedulers.Schedulers;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.R;
import uz.gap.messenger.ui.controllers.AuthorizationViewModel;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.controllers.UserViewModel;
import uz.gap.messenger.ui.main.MainActivity;

/** Contacts: the device's address book, signing a user in, and reading contact rows. */
public final class ContactsTestSupport {

    private ContactsTestSupport() {}

    /** The device address book: one data table, rows as ContactsContract.Data has them. */
    public static final class DeviceContacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data (lookup TEXT, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT,"
                    + " data5 TEXT, display_name TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(Phone.CONTENT_URI)) {
                selection = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" + (selection == null ? "" : " AND " + selection);
            }
            return db.query("data", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("data", null, values);
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
            return uri;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("data", values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("data", selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Installs the address book with READ_CONTACTS granted; call before the app's screens start. */
    public static void deviceContacts() {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** Adds a device contact with a name row and a phone row (none when phone is null). */
    public static void addContact(String key, String first, String last, String phone) {
        ContentValues name = new ContentValues();
        name.put("lookup", key);
        name.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
        name.put("data2", first);
        name.put("data3", last);
        name.put("display_name", (first + " " + last).trim());
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
        if (phone == null) return;
        ContentValues number = new ContentValues();
        number.put("lookup", key);
        number.put("mimetype", Phone.CONTENT_ITEM_TYPE);
        number.put("data1", phone);
        number.put("data2", Phone.TYPE_MOBILE);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, number);
    }

    /** Signs the account of the phone in through AuthorizationViewModel and UserViewModel, as CodeConfirmFragment does. */
    public static void signIn(String phone) throws Exception {
        GapApplication app = GapApplication.getApplication();
        AuthorizationViewModel auth = app.of(AuthorizationViewModel.class);
        UserViewModel users = app.of(UserViewModel.class);
        AtomicReference<Object> done = new AtomicReference<>();
        auth.sendPhoneNumber(phone).subscribeOn(Schedulers.io()).subscribe(done::set, done::set);
        idleUntil("the login code", () -> done.get() != null);
        AuthorizationViewModel.Confirmation sent = (AuthorizationViewModel.Confirmation) done.getAndSet(null);
        auth.authorize(phone, sent.getHasCodeAbility(), AppTestSupport.server().lastCode(phone))
                .flatMap(users::dispatchNewAccountAuthorized).subscribeOn(Schedulers.io()).subscribe(done::set, done::set);
        idleUntil("the sign-in", () -> done.get() != null);
        if (done.get() instanceof Throwable) throw new AssertionError("sign-in failed", (Throwable) done.get());
    }

    /**
     * The device holds Zed Kamol (base+02), Bek Aliyev (03) and Salima Karimova (04), who are users,
     * Nodir (99), who is not, and Nophone and Empty, with no number; Me (base+01) signs in and the import
     * finishes. Returns Me's id.
     */
    public static long signedInWithContacts(String base) throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser(base + "01", "Me", "");
        server.addUser(base + "02", "Zed", "Kamol");
        server.addUser(base + "03", "Bek", "Aliyev");
        server.addUser(base + "04", "Salima", "Karimova");
        deviceContacts();
        addContact("z", "Zed", "Kamol", "+" + base.substring(0, 3) + " " + base.substring(3) + "02");
        addContact("b", "Bek", "Aliyev", base + "03");
        addContact("s", "Salima", "Karimova", base + "04");
        addContact("n", "Nodir", "", base + "99");
        addContact("x", "Nophone", "", null);
        addContact("e", "Empty", "", "-");
        signIn(base + "01");
        idleUntil("the import", () -> server.contacts(me).size() == 3);
        return me;
    }

    /** Starts the main screen and opens Contacts from its drawer; waits for the three users. */
    public static MainActivity openContacts() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawerItem(activity.getWindow().getDecorView(), "Contacts");
        idleUntil("the contacts list", () -> names(activity, "contacts").size() == 3);
        return activity;
    }

    /** Clicks the row of the list of the screen with the tag that shows the name. */
    public static void clickRow(FragmentActivity activity, String tag, String name) {
        RecyclerView list = AppTestSupport.find(screen(activity, tag), RecyclerView.class, v -> true);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.withText(list.getChildAt(i), name) != null) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The names the list's rows show, top to bottom (contact rows: title; invite rows: textViewUserName). */
    public static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.title);
            if (name == null) name = list.getChildAt(i).findViewById(R.id.textViewUserName);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** Opens the main screen's drawer and clicks its item with the title. */
    public static void drawerItem(View root, String title) {
        AppTestSupport.find(root, DrawerLayout.class, v -> true).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.withText(root, title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the activity's screen (fragment) with the tag, or null. */
    public static View screen(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getView();
    }

    /** The names the list of the activity's screen with the tag shows, or an empty list. */
    public static List<String> names(FragmentActivity activity, String tag) {
        View screen = screen(activity, tag);
        RecyclerView list = screen == null ? null : AppTestSupport.find(screen, RecyclerView.class, v -> true);
        return list == null ? List.of() : names(list);
    }
}
