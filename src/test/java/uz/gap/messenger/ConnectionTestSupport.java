package uz.gap.messenger;

import java.util.List;
import java.util.stream.Collectors;

import codec.frame.Messages;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import uz.gap.messenger.connection.TimelineManager;
import uz.gap.messenger.dataLayer.Message2;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.controllers.AuthorizationViewModel;
import uz.gap.messenger.ui.controllers.UserViewModel;

/** Shared by the connection job tests: a signed-in account, the server's timeline point, stored texts. */
public final class ConnectionTestSupport {
    private ConnectionTestSupport() {}

    /** Signs a new account for the phone up through the app's view models, as the login screens do; returns its id. */
    public static long signIn(String phone) throws Exception {
        MessengerServer server = AppTestSupport.server();
        GapApplication app = GapApplication.Companion.getInstance();
        AuthorizationViewModel auth = app.of(AuthorizationViewModel.class);
        await("the code for " + phone, auth.sendPhoneNumber(phone));
        await("the sign-up of " + phone, auth.register(phone, server.lastCode(phone), "Test", "User")
                .flatMap(app.of(UserViewModel.class)::dispatchNewAccountAuthorized));
        return server.userId(phone);
    }

    /** The single's value, running the main looper meanwhile (the app's answers may need it). */
    public static <T> T await(String what, Single<T> single) throws InterruptedException {
        TestObserver<T> result = single.test();
        AppTestSupport.idleUntil(what, () -> result.valueCount() > 0 || result.errorCount() > 0);
        if (result.errorCount() > 0) throw new AssertionError(what, result.errors().get(0));
        return result.values().get(0);
    }

    /** The server's current timeline point for the signed-in account, asked through the app (FlagRecord). */
    public static long serverPoint() throws InterruptedException {
        TimelineManager timeline = GapApplication.Companion.getInstance().of(TimelineManager.class);
        return timeline.timelinePoint((Messages.ExtendedEntry) await("the current state", timeline.currentState(false)).getIndex());
    }

    /** Texts the app has stored in the private dialog with the user. */
    public static List<String> storedTexts(long peerUserId) {
        return MessagesStorage.Companion.get().getMessages(TargetPeer.Companion.forUser(peerUserId), Integer.MAX_VALUE, 50).blockingGet()
                .stream().map(Message2::getMessage).collect(Collectors.toList());
    }
}
