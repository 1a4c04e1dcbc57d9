package uz.gap.messenger.ui.settings;

import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.ui.settings.SettingsSupport.signUp;
import static uz.gap.messenger.ui.settings.SettingsSupport.start;

import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.server.MessengerServer;

@RunWith(RobolectricTestRunner.class)
public class ContactRenamedTest {

    private static String stored(long userId) {
        return MessagesStorage.Companion.getInstance().getUser(userId).map(User::getDisplayName)
                .subscribeOn(Schedulers.io()).blockingGet("");
    }

    @Test
    public void renameOfSomeoneWhoWroteReachesTheApp() throws Exception {
        MessengerServer server = AppTestSupport.server();
        long friend = server.addUser("998912000017", "Rustam", "Qodirov");
        long me = signUp("998912000007", "Malika", "Saidova");
        start();
        server.sendText(friend, me, "Salom");
        idleUntil("the writer stored", () -> "Rustam Qodirov".equals(stored(friend)));

        server.setName(friend, "Rustam", "Aka");
        idleUntil("the new name stored", () -> "Rustam Aka".equals(stored(friend)));
    }
}
