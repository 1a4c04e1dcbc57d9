/*
 * Robolectric tests open a chat's shared-media screen from the profile and check its photo and
 * audio lists. The first test sends two photos, a text and a WAV from the peer. It checks that the
 * default list shows only the two photos, each with a decoded picture. It then switches the
 * toolbar to audio and checks the single row's title and a length that starts with "00:03". The
 * second test repeats the audio check with the default time zone set to Asia/Kolkata, which is
 * UTC+05:30. A length formatted as a clock time in local time there would move by the zone's half
 * hour. NATIVE graphics mode lets the photo thumbnails decode into real drawables.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uz.gap.messenger.R;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedMediaTest {

    @Test
    public void theProfileOpensTheChatsSharedPhotosAndAudio() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909214001", "Malika", "Keeper");
        long bob = server.addUser("998909214002", "Bob", "Sharer");
        server.sendPhoto(bob, me, MediaSupport.jpeg(320, 240, Color.RED));
        server.sendText(bob, me, "and a song");
        server.sendPhoto(bob, me, MediaSupport.jpeg(320, 240, Color.GREEN));
        ConversationSupport.signIn("998909214001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The audio is sent after the activity is built because its WAV is written into the
        // activity's cache directory.
        server.sendAudio(bob, me, Files.readAllBytes(MediaSupport.wav(activity.getCacheDir(), "song.wav", 3).toPath()));
        ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Sharer");

        View shared = MediaSupport.openSharedMedia(activity, chat, "Bob Sharer");
        RecyclerView list = shared.findViewById(ViewIds.recyclerView);
        // The text message takes no place in the media list, so exactly two children remain. Both
        // pictures must have loaded before the filter is switched.
        idleUntil("both photos with their pictures", () -> list.getChildCount() == 2
                && ((ImageView) list.getChildAt(0).findViewById(ViewIds.imageViewPhoto)).getDrawable() != null
                && ((ImageView) list.getChildAt(1).findViewById(ViewIds.imageViewPhoto)).getDrawable() != null);

        Toolbar toolbar = shared.findViewById(ViewIds.toolbar);
        // The audio menu item replaces the list's contents; the toolbar title changes to "Audio"
        // to match.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.audio, 0));
        // One row is expected for the one WAV, labelled with the sender's name.
        idleUntil("the audio row", () -> list.getChildCount() == 1 && withText(list, "Bob Sharer") != null);
        assertEquals("Audio", toolbar.getTitle().toString());
        TextView subtitle = list.getChildAt(0).findViewById(ViewIds.textViewSubtitle);
        // The failure message is the subtitle itself, so a wrong length shows up in the test
        // report.
        assertTrue(subtitle.getText().toString(), subtitle.getText().toString().startsWith("00:03"));
    }

    @Test
    public void anAudiosLengthIsTheSameInAHalfHourTimeZone() throws Exception {
        // The JVM-wide default zone is saved first, so the finally block can restore it for later
        // tests in the same process.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            MessengerServer server = ConversationSupport.server();
            long me = server.addUser("998909214011", "Malika", "Listener");
            long bob = server.addUser("998909214012", "Bob", "Singer");
            ConversationSupport.signIn("998909214011");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The audio is sent after the zone change and the activity build, so the app formats
            // its length under the half-hour zone.
            server.sendAudio(bob, me, Files.readAllBytes(MediaSupport.wav(activity.getCacheDir(), "song.wav", 3).toPath()));
            ConversationFragment chat = ConversationSupport.openChat(activity, "Bob Singer");

            View shared = MediaSupport.openSharedMedia(activity, chat, "Bob Singer");
            RecyclerView list = shared.findViewById(ViewIds.recyclerView);
            Toolbar toolbar = shared.findViewById(ViewIds.toolbar);
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.audio, 0));
            idleUntil("the audio row", () -> list.getChildCount() == 1 && withText(list, "Bob Singer") != null);
            TextView subtitle = list.getChildAt(0).findViewById(ViewIds.textViewSubtitle);
            // The comma is checked too, so a length like "00:03" shifted into an hour field would
            // not pass by prefix alone.
            assertTrue(subtitle.getText().toString(), subtitle.getText().toString().startsWith("00:03,"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
