package uz.gap.messenger.ui.calls;

import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.webrtc.AudioTrack;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.R;
import uz.gap.messenger.call.CallGroupSession;
import uz.gap.messenger.call.WebRTCController;
import uz.gap.messenger.contacts.ContactsTestSupport;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.main.MainActivity;

/** Issue 13 (calls): a signed-in user with phone book contacts, the main screen and the call screen. */
final class CallJobsSupport {
    private CallJobsSupport() {}

    /** Makes the account of [phone] with the contacts [others] (phones) in the phone book, grants the call permissions and signs in. */
    static long signIn(String phone, String... others) throws Exception {
        MessengerServer server = AppTestSupport.server();
        long me = server.addUser(phone, "Ann", "Caller");
        ContactsTestSupport.deviceContacts();
        for (String other : others) ContactsTestSupport.addContact(other, other, "", other);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        AppTestSupport.signIn(phone);
        idleUntil("the contacts", () -> server.contacts(me).size() == others.length);
        return me;
    }

    /** The main screen calls [userId] (MainActivity.navigateToCall) and is stopped behind the call screen, which is returned. */
    static CallActivity call(ActivityController<MainActivity> main, long userId) throws InterruptedException {
        main.get().navigateToCall(MessagesStorage.Companion.getInstance().getUser(userId).blockingGet());
        return callScreen(main);
    }

    /** The call screen the app started; [main] goes to the background behind it. */
    static CallActivity callScreen(ActivityController<MainActivity> main) throws InterruptedException {
        Intent[] started = new Intent[1];
        idleUntil("the call screen", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && CallActivity.class.getName().equals(next.getComponent().getClassName())) started[0] = next;
            return started[0] != null;
        });
        main.pause().stop();
        return Robolectric.buildActivity(CallActivity.class, started[0]).setup().get();
    }

    /** The call screen's state or duration line. */
    static String status(CallActivity call) {
        return ((TextView) call.findViewById(R.id.call_status)).getText().toString();
    }

    /** The running call's microphone track (the WebRTC stand-in's), read from the session's media controller. */
    static AudioTrack microphone() throws ReflectiveOperationException {
        Field controller = CallGroupSession.class.getDeclaredField("webRTCController");
        Field track = WebRTCController.class.getDeclaredField("audioTrack");
        controller.setAccessible(true);
        track.setAccessible(true);
        return (AudioTrack) track.get(controller.get(GapApplication.Companion.instance().getCallManager2().getCurrentSession()));
    }
}
