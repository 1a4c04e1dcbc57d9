package uz.gap.messenger.ui.calls;

import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.schedulers.Schedulers;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.android.controller.ActivityController;
import org.webrtc.AudioTrack;

import java.lang.reflect.Field;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.call.CallGroupSession;
import uz.gap.messenger.call.WebRTCController;
import uz.gap.messenger.contacts.ContactsTestSupport;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.server.MessengerServer;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.R;
import uz.gap.messenger.ui.adapters.DialogsAdapter;
import uz.gap.messenger.ui.fragments.CallLogsFragment;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;
import uz.gap.messenger.ui2.cells.CallLogCell;

/** Calls: the signed-in main screen, the chat header's call button and the call screen. */
public final class CallsSupport {
    /** A call member's state on the server (CallState ordinals). */
    static final int RINGING = 2, ENDED = 7, BUSY = 8, ONGOING = 11;

    private CallsSupport() {}

    /** Signs the phone's account in with the permissions a call asks for, and opens the main screen. */
    static MainActivity start(String phone) throws Exception {
        AppTestSupport.signIn(phone);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the chat titled [title] from the chats list and taps the call button of its header. */
    static void callFromChat(MainActivity main, String title) throws InterruptedException {
        View root = main.getWindow().getDecorView();
        AtomicReference<View> row = new AtomicReference<>();
        idleUntil("the chat row " + title, () -> {
            RecyclerView list = find(root, RecyclerView.class, v -> v.getAdapter() instanceof DialogsAdapter);
            row.set(list == null ? null : find(list, View.class, v -> v.getParent() == list && withText(v, title) != null));
            return row.get() != null;
        });
        row.get().performClick();
        idleUntil("the conversation", () -> conversation(main) != null && conversation(main).isResumed());
        View header = conversation(main).getChatRootView();
        find(header, View.class, v -> v.hasOnClickListeners() && v instanceof android.widget.ImageView
                && shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.ic_chat_call)
                .performClick();
    }

    private static ConversationFragment conversation(MainActivity main) {
        return (ConversationFragment) main.getSupportFragmentManager().findFragmentByTag("conversation");
    }

    /** The call screen the app opened. */
    public static CallActivity callScreen() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Intent> started = new AtomicReference<>();
        idleUntil("the call screen", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && CallActivity.class.getName().equals(next.getComponent().getClassName())) started.set(next);
            return started.get() != null;
        });
        return Robolectric.buildActivity(CallActivity.class, started.get()).setup().get();
    }

    /** The call's state or duration as the call screen shows it. */
    static String status(CallActivity screen) {
        return ((TextView) screen.findViewById(R.id.call_status)).getText().toString();
    }

    /** Whether the screen shows a running call's duration (m:ss), which starts when the media connection is up. */
    static boolean showsDuration(CallActivity screen) {
        return status(screen).matches("\\d+:\\d\\d");
    }

    /**
     * Signs the phone's account in as start() does, with the phones [contacts] in the device's phone
     * book (the sign-in imports them); returns the main screen's controller.
     */
    static ActivityController<MainActivity> startWithContacts(String phone, String... contacts) throws Exception {
        ContactsTestSupport.deviceContacts();
        for (String contact : contacts) ContactsTestSupport.addContact(contact, contact, "", contact);
        MessengerServer server = AppTestSupport.server();
        long me = server.userId(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        AppTestSupport.signIn(phone);
        idleUntil("the contacts", () -> server.contacts(me).size() == contacts.length);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The main screen calls the user (MainActivity.navigateToCall) and goes behind the call screen, which is returned. */
    static CallActivity call(ActivityController<MainActivity> main, long userId) throws InterruptedException {
        main.get().navigateToCall(MessagesStorage.Companion.getInstance().getUser(userId).blockingGet());
        CallActivity screen = callScreen();
        main.pause().stop();
        return screen;
    }

    /** The running call's microphone track (the WebRTC stand-in's), read from the session's media controller. */
    static AudioTrack microphone() throws ReflectiveOperationException {
        Field controller = CallGroupSession.class.getDeclaredField("webRTCController");
        Field track = WebRTCController.class.getDeclaredField("audioTrack");
        controller.setAccessible(true);
        track.setAccessible(true);
        return (AudioTrack) track.get(controller.get(GapApplication.Companion.instance().getCallManager2().getCurrentSession()));
    }

    /** Once [rows] calls are stored, brings the main screen back and shows its calls page listing them. */
    static RecyclerView callsPage(ActivityController<MainActivity> main, int rows) throws InterruptedException {
        idleUntil(rows + " calls stored", () -> CallLogsFragment.Companion.loadCallLogs(MessagesStorage.Companion.getInstance())
                .subscribeOn(Schedulers.io()).blockingGet().size() == rows);
        main.restart().resume();
        View root = main.get().getWindow().getDecorView();
        find(root, ViewPager.class, v -> true).setCurrentItem(1);
        RecyclerView[] log = new RecyclerView[1];
        idleUntil(rows + " calls in the log", () -> {
            log[0] = find(root, RecyclerView.class, v -> v.getChildCount() > 0 && v.getChildAt(0) instanceof CallLogCell);
            return log[0] != null && log[0].getChildCount() == rows;
        });
        return log[0];
    }

    /** Opens the call screen's add-member picker, picks the contact with that name and confirms. */
    static void addMember(CallActivity call, String name) throws InterruptedException {
        call.findViewById(R.id.call_add_member).performClick();
        View picker = call.findViewById(R.id.call_fragment_container);
        AtomicReference<View> row = new AtomicReference<>();
        idleUntil(name + " in the contacts", () -> {
            RecyclerView list = find(picker, RecyclerView.class, v -> true);
            row.set(list == null ? null : find(list, View.class, v -> v.getParent() == list && withText(v, name) != null));
            return row.get() != null;
        });
        row.get().performClick();
        find(picker, FloatingActionButton.class, v -> true).performClick();
    }

    /** The participant tiles the conference view shows. */
    static int tiles(ViewGroup conference) {
        int shown = 0;
        for (int i = 0; i < conference.getChildCount(); i++) {
            if (conference.getChildAt(i) instanceof CallParticipantView && conference.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        }
        return shown;
    }
}
