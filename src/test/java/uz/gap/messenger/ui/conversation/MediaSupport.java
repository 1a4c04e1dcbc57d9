package uz.gap.messenger.ui.conversation;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;

import uz.gap.messenger.AppTestSupport;
import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.ui.conversation.messages.ConversationItem;
import uz.gap.messenger.ui.conversation.messages.MessageView;
import uz.gap.messenger.ui.fragments.ConversationFragment;

/** Issue 11 (media): photo rows of the open chat, their cells, taps on the photo, test images. */
final class MediaSupport {
    private MediaSupport() {}

    /** A JPEG of the size in one colour. */
    static byte[] jpeg(int width, int height, int color) {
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
}
