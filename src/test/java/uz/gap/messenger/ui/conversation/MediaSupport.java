package uz.gap.messenger.ui.conversation;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.Message2;
import uz.gap.messenger.dataLayer.MessageDeliveryState;
import uz.gap.messenger.media.attachment.MediaAttachment;
import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.ui.components.CircleGProgressBar;
import uz.gap.messenger.ui.conversation.messages.ConversationItem;
import uz.gap.messenger.ui.conversation.messages.MessageView;
import uz.gap.messenger.ui.fragments.ConversationFragment;
import uz.gap.messenger.ui.messagestatus.PhantomMessage;

/** Media: media rows of the open chat, their cells, taps on their parts, test images and sounds. */
public final class MediaSupport {
    private MediaSupport() {}

    /** A JPEG of the size in one colour. */
    public static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static byte[] jpeg() {
        return jpeg(640, 480, Color.BLUE);
    }

    /** The photo of the chat's newest photo message, or null. */
    static PhotoAttachment photo(ConversationFragment chat) {
        ConversationItem item = photoRow(chat);
        return item == null ? null : (PhotoAttachment) item.getMessage().getAttachments().stream()
                .filter(a -> a instanceof PhotoAttachment).findFirst().get();
    }

    static ConversationItem photoRow(ConversationFragment chat) {
        for (ConversationItem item : chat.getMessagesListView().getMessageItems()) {
            if (item.getMessage().getAttachments().stream().anyMatch(a -> a instanceof PhotoAttachment)) return item;
        }
        return null;
    }

    /** The cell that shows the newest photo message, or null while it is not laid out. */
    static MessageView photoCell(ConversationFragment chat) {
        ConversationItem item = photoRow(chat);
        RecyclerView list = AppTestSupport.find(chat.getMessagesListView(), RecyclerView.class, v -> true);
        for (int i = 0; item != null && list != null && i < list.getChildCount(); i++) {
            if (list.getChildAdapterPosition(list.getChildAt(i)) == chat.getMessagesListView().getMessageItems().indexOf(item)) {
                return AppTestSupport.find(list.getChildAt(i), MessageView.class, v -> true);
            }
        }
        return null;
    }

    /** Taps the middle of the cell's photo, as a finger would. */
    static void tapPhoto(MessageView cell) {
        Rect photo = cell.phantomMessageLayout.getPhoto().getBounds();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, photo.exactCenterX(), photo.exactCenterY(), 0);
            cell.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** What the cell's transfer button shows; NONE without a cell or a button. */
    static CircleGProgressBar.State barState(MessageView cell) {
        CircleGProgressBar bar = cell == null ? null : AppTestSupport.find(cell, CircleGProgressBar.class, v -> true);
        return bar == null ? CircleGProgressBar.State.NONE : bar.getState();
    }

    /**
     * Waits for [condition], which other threads bring about, without running the main looper:
     * whatever they post to it meanwhile is delivered together afterwards. Fails after thirty seconds.
     */
    static void awaitOffLooper(String what, BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    /** The shown cell of the newest delivered message with an attachment of [type], or null. */
    static MessageView cell(ConversationFragment chat, Class<? extends MediaAttachment> type) {
        RecyclerView list = AppTestSupport.find(chat.getMessagesListView(), RecyclerView.class, v -> true);
        MessageView found = null;
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            MessageView view = AppTestSupport.find(list.getChildAt(i), MessageView.class, v -> true);
            Message2 message = view == null ? null : view.phantomMessageLayout.getMessage();
            if (message == null || message.getDeliveryState() == MessageDeliveryState.PENDING
                    || message.getAttachments().stream().noneMatch(type::isInstance)) continue;
            if (found == null || found.phantomMessageLayout.getMessage().getId() < message.getId()) found = view;
        }
        return found;
    }

    /** Taps the middle of [part] of the cell, as a finger would. */
    static void tap(MessageView cell, PhantomMessage.CachedUiComponent part) {
        float x = part.getBounds().exactCenterX() + (cell.isUserPhotoEnabled() ? cell.messageBackground.getBounds().left : 0);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, part.getBounds().exactCenterY(), 0);
            cell.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The attach panel's Location: types the place into the place picker and sends it. */
    static void sendPlace(FragmentActivity activity, ConversationFragment chat, String latitude, String longitude) throws InterruptedException {
        chat.getChatRootView().getChatInputView().getChildAt(0).performClick(); // the attach button
        AppTestSupport.withText(chat.getChatRootView(), "Location").performClick();
        AppTestSupport.idleUntil("the place picker", () -> activity.getSupportFragmentManager().findFragmentByTag("shareLocation") != null);
        View picker = activity.getSupportFragmentManager().findFragmentByTag("shareLocation").requireView();
        AppTestSupport.find(picker, EditText.class, e -> "Latitude".contentEquals(e.getHint())).setText(latitude);
        AppTestSupport.find(picker, EditText.class, e -> "Longitude".contentEquals(e.getHint())).setText(longitude);
        AppTestSupport.withText(picker, "Send location").performClick();
    }

    /** A WAV file of [seconds] of a 440 Hz tone, 8 kHz mono 16 bit. */
    static File wav(File dir, String name, int seconds) throws IOException {
        int rate = 8000, samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        File file = new File(dir, name);
        Files.write(file.toPath(), b.array());
        return file;
    }

    /** From the open chat: the header opens the peer's profile, whose shared media row opens the shared media screen; its view. */
    static View openSharedMedia(FragmentActivity activity, ConversationFragment chat, String title) throws InterruptedException {
        ((View) AppTestSupport.withText(chat.getChatRootView(), title).getParent().getParent()).performClick(); // the header
        AppTestSupport.idleUntil("the profile", () -> resumed(activity, "userProfile") != null);
        resumed(activity, "userProfile").requireView().findViewById(ViewIds.layoutSharedMedia).performClick();
        AppTestSupport.idleUntil("shared media", () -> resumed(activity, "sharedMedia") != null);
        return resumed(activity, "sharedMedia").requireView();
    }

    /** The fragment added under [tag] once it is resumed, else null. */
    static Fragment resumed(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isResumed() ? fragment : null;
    }
}
