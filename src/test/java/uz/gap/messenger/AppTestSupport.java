package uz.gap.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicReference;

import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.controllers.AuthorizationViewModel;
import uz.gap.messenger.ui.controllers.UserViewModel;

/** Shared by the job tests: the replacement server on the app's default port and looper helpers. */
public final class AppTestSupport {
    private static MessengerServer server;

    private AppTestSupport() {}

    /** The server of this test JVM, started on first use; the app reconnects to it by itself. */
    public static synchronized MessengerServer server() throws IOException {
        if (server == null) server = new MessengerServer(MessengerServer.DEFAULT_PORT).start();
        return server;
    }

    /** Signs the app in as the server's account of the phone (code, then dispatchNewAccountAuthorized); returns its id. */
    public static long signIn(String phone) throws Exception {
        MessengerServer server = server();
        long id = server.userId(phone);
        GapApplication app = GapApplication.Companion.instance();
        AuthorizationViewModel auth = app.of(AuthorizationViewModel.class);
        UserViewModel users = app.of(UserViewModel.class);
        AtomicReference<Object> done = new AtomicReference<>();
        auth.sendPhoneNumber(phone)
                .flatMap(sent -> auth.authorize(phone, sent.getHasCodeAbility(), server.lastCode(phone)))
                .flatMap(users::dispatchNewAccountAuthorized)
                .subscribeOn(Schedulers.io())
                .subscribe(done::set, done::set);
        idleUntil("sign-in of " + phone, () -> done.get() != null);
        if (done.get() instanceof Throwable) throw new AssertionError("sign-in failed", (Throwable) done.get());
        idleUntil("the account", () -> users.getCurrentUserId() == id);
        return id;
    }

    /** Runs the main looper until [condition] holds; fails after thirty seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > until) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /**
     * idleUntil, moving the looper clock on by 200 ms each round, for work posted with a delay
     * (Picasso hands its loaded pictures over in 200 ms batches).
     */
    public static void idleClockUntil(String what, BooleanSupplier condition) throws InterruptedException {
        idleUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** The first visible view under [root] of type [type] that [test] accepts, or null. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && root.isShown() && test.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first visible view under [root] showing [text]. */
    public static TextView withText(View root, String text) {
        return find(root, TextView.class, v -> text.contentEquals(v.getText()));
    }
}
