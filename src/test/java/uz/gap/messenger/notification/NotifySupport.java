package uz.gap.messenger.notification;

import static uz.gap.messenger.AppTestSupport.idleUntil;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.connection.PushNotificationService;
import uz.gap.messenger.server.MessengerServer;

/** Notifications, push: signs a server user in and plays the cloud push service. */
final class NotifySupport {
    private NotifySupport() {}

    /** Signs the app in as the server's account of the phone (code, then dispatchNewAccountAuthorized); the account's device then has its push token (both registrations). */
    static long signIn(String phone) throws Exception {
        MessengerServer server = AppTestSupport.server();
        long id = AppTestSupport.signIn(phone);
        idleUntil("the push token on the server", () -> server.deviceTokens(id).size() == 2);
        return id;
    }

    /** Waits for a push to this install's token and hands the server's last one to the app's service off the main thread, as the push service does. */
    static Map<String, String> deliverPush() throws Exception {
        MessengerServer server = AppTestSupport.server();
        String token = FirebaseInstanceId.getInstance().getToken();
        idleUntil("a push", () -> !server.pushes(token).isEmpty());
        List<Map<String, String>> pushes = server.pushes(token);
        Map<String, String> data = pushes.get(pushes.size() - 1);
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                service.deliver(new RemoteMessage(data));
            } catch (Throwable e) {
                failure.set(e);
            }
        }, "push");
        worker.start();
        idleUntil("the push handled", () -> !worker.isAlive());
        if (failure.get() != null) throw new AssertionError("the push failed", failure.get());
        return data;
    }
}
