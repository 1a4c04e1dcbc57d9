package uz.gap.messenger.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Single;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.LauncherActivity;
import uz.gap.messenger.ui.controllers.AuthorizationViewModel;
import uz.gap.messenger.ui.controllers.UserViewModel;
import uz.gap.messenger.ui.main.MainActivity;
import uz.gap.messenger.ui.main.MainView;

/** Settings and own profile: sign-up through the app's view models, start, open settings. */
final class SettingsSupport {
    private SettingsSupport() {}

    static GapApplication app() {
        return (GapApplication) RuntimeEnvironment.getApplication();
    }

    /** idleUntil with up to 30 s, for picture coding and uploads on a busy machine. */
    static void idleLong(String what, BooleanSupplier condition) throws InterruptedException {
        for (int round = 1; ; round++) {
            try {
                idleUntil(what, condition);
                return;
            } catch (AssertionError e) {
                if (round == 3) throw e;
            }
        }
    }

    /** Runs the main looper until the Single ends; its value or its error. */
    static Object outcome(String what, Single<?> single) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        single.subscribe(result::set, result::set);
        idleUntil(what, () -> result.get() != null);
        return result.get();
    }

    /** The Single's value; its error is thrown. */
    static <T> T await(String what, Single<T> single) throws InterruptedException {
        Object result = outcome(what, single);
        if (result instanceof Throwable) throw new AssertionError(what + " failed", (Throwable) result);
        @SuppressWarnings("unchecked") T value = (T) result;
        return value;
    }

    /** A new account for the phone, signed up with the server's code as LauncherActivity does; its id. */
    static long signUp(String phone, String first, String last) throws Exception {
        MessengerServer server = AppTestSupport.server();
        AuthorizationViewModel auth = app().of(AuthorizationViewModel.class);
        await("the code", auth.sendPhoneNumber(phone));
        await("the sign-up", auth.register(phone, server.lastCode(phone), first, last)
                .flatMap(app().of(UserViewModel.class)::dispatchNewAccountAuthorized));
        assertEquals(server.userId(phone), app().of(UserViewModel.class).getCurrentUserId());
        return server.userId(phone);
    }

    /** The app from its start: the launcher hands a signed-in user to the main screen. */
    static ActivityController<MainActivity> launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent main = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    static MainActivity start() {
        return launch().get();
    }

    /** The fragment under the tag once it has its view. */
    static <T extends Fragment> T shown(MainActivity activity, String tag) throws InterruptedException {
        idleUntil(tag, () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        @SuppressWarnings("unchecked") T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment;
    }

    /** The main screen's drawer, opened. */
    static MainView drawer(MainActivity activity) throws InterruptedException {
        MainView main = (MainView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        main.openDrawer(Gravity.START, false);
        idleUntil("the drawer", () -> main.isDrawerVisible(Gravity.START));
        return main;
    }

    /** Opens settings from the drawer's menu. */
    static Fragment openSettings(MainActivity activity) throws InterruptedException {
        withText(drawer(activity), "Settings").performClick();
        return shown(activity, "settings");
    }
}
