package uz.gap.messenger.ui.conversation;

import static uz.gap.messenger.AppTestSupport.find;
import static uz.gap.messenger.AppTestSupport.idleUntil;
import static uz.gap.messenger.AppTestSupport.withText;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.GapApplication;
import uz.gap.messenger.dataLayer.MessagesHelper;
import uz.gap.messenger.server.MessengerServer;
import uz.gap.messenger.ui.adapters.DialogsAdapter;
import uz.gap.messenger.ui.conversation.messages.ConversationItem;
import uz.gap.messenger.ui.fragments.ConversationFragment;

/** Conversation: signs a server user in through the app's classes and reads the open chat. */
final class ConversationSupport {
    private ConversationSupport() {}

    /** The test server; waits while another test process holds the app's port. */
    static MessengerServer server() throws Exception {
        long until = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                return AppTestSupport.server();
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > until) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** Signs the app in as the server's account of the phone (code, then dispatchNewAccountAuthorized). */
    static long signIn(String phone) throws Exception {
        return AppTestSupport.signIn(phone);
    }

    /** Taps the chats list's row titled [title] and waits for the conversation screen. */
    static ConversationFragment openChat(FragmentActivity activity, String title) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        idleUntil("the chat row " + title, () -> chatRow(root, title) != null);
        chatRow(root, title).performClick();
        idleUntil("the conversation", () -> conversation(activity) != null && conversation(activity).isResumed());
        return conversation(activity);
    }

    private static View chatRow(View root, String title) {
        RecyclerView list = find(root, RecyclerView.class, v -> v.getAdapter() instanceof DialogsAdapter);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), title) != null) return list.getChildAt(i);
        }
        return null;
    }

    static ConversationFragment conversation(FragmentActivity activity) {
        return (ConversationFragment) activity.getSupportFragmentManager().findFragmentByTag("conversation");
    }

    /** The texts of the conversation's rows, newest first. */
    static List<String> texts(ConversationFragment chat) {
        List<String> texts = new ArrayList<>();
        for (ConversationItem item : chat.getMessagesListView().getMessageItems()) texts.add(item.getMessage().getMessage());
        return texts;
    }

    /** The row showing [text], or null. */
    static ConversationItem row(ConversationFragment chat, String text) {
        for (ConversationItem item : chat.getMessagesListView().getMessageItems()) {
            if (text.equals(item.getMessage().getMessage())) return item;
        }
        return null;
    }

    /** The send status the row of [text] draws (SENDING, DELIVERED, READ), or null without such a row. */
    static MessagesHelper.MessageSendStatus status(ConversationFragment chat, String text) {
        ConversationItem item = row(chat, text);
        return item == null ? null : MessagesHelper.getMessageStatus(item.getPhantomMessage().getMessage(),
                item.getPhantomMessage().getDialog().getLastOutboxReadId());
    }

    /** Types [text] into the input and taps the send button. */
    static void send(ConversationFragment chat, String text) {
        chat.getChatRootView().getChatInputView().getEditText().setText(text);
        sendButton(chat).performClick();
    }

    /** The send button (shown in place of the microphone while there is text to send). */
    static View sendButton(ConversationFragment chat) {
        ViewGroup buttons = (ViewGroup) chat.getChatRootView().getChatInputView().getChildAt(2);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i).hasOnClickListeners()) return buttons.getChildAt(i);
        }
        throw new AssertionError("no send button");
    }

    /** Long-presses the row of [text] and picks [option] (e.g. "Reply") from the message menu. */
    static void pick(ConversationFragment chat, String text, String option) {
        ListView menu = menu(chat, text);
        for (int i = 0; i < menu.getCount(); i++) {
            if (option.equals(menu.getItemAtPosition(i).toString())) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(option + " is not offered for " + text);
    }

    /** The options the message menu of the row of [text] offers; the menu is closed again. */
    static List<String> options(ConversationFragment chat, String text) {
        ListView menu = menu(chat, text);
        List<String> options = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) options.add(menu.getItemAtPosition(i).toString());
        ShadowDialog.getLatestDialog().dismiss();
        return options;
    }

    /** Long-presses the row of [text]; the list of the menu that opens. */
    private static ListView menu(ConversationFragment chat, String text) {
        RecyclerView list = find(chat.getMessagesListView(), RecyclerView.class, v -> true);
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            if (position >= 0 && text.equals(chat.getMessagesListView().getMessageItems().get(position).getMessage().getMessage())) {
                list.getChildAt(i).performLongClick();
                return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
