/*
 * Checks that a message made only of spaces keeps the send button hidden and reaches no one, even
 * when sent through the keyboard's send action. The peer's incoming text gives the chat a known
 * row to compare against, and the test checks both the app's rows and the server's record.
 */
package uz.gap.messenger.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static uz.gap.messenger.AppTestSupport.idleUntil;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BlankTextTest {

    @Test
    public void onlySpacesOfferNoSendAndNothingGoesOut() throws Exception {
        MessengerServer server = ConversationSupport.server();
        long me = server.addUser("998909900001", "Ann", "Blank");
        long bob = server.addUser("998909900002", "Bob", "Waiting");
        server.sendText(bob, me, "well?");
        ConversationSupport.signIn("998909900001");
        ConversationFragment chat = ConversationSupport.openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), "Bob Waiting");
        // Waiting for the seeded row makes sure the later list comparisons run against a loaded
        // history, not one still arriving.
        idleUntil("the history", () -> ConversationSupport.row(chat, "well?") != null);

        chat.getChatRootView().getChatInputView().getEditText().setText("   ");
        // sendButton finds the button by its click listener, so it exists here; the check is that
        // spaces alone keep it from being shown.
        assertFalse(ConversationSupport.sendButton(chat).isShown());
        // The editor's IME send action is a second way to send that does not go through the hidden
        // button.
        chat.getChatRootView().getChatInputView().getEditText().onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        // Drains the main looper so that any send posted by the editor action has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("well?"), ConversationSupport.texts(chat));
        assertEquals(List.of("well?"), server.messages(bob, me));
        // Typing the spaces must not tell the peer that the user is typing either.
        assertFalse(server.toldTyping(bob, me));
    }
}
