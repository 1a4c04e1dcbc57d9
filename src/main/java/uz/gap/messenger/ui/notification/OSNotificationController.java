/*
 * Posts a system notification for a message. It first resolves the peer synchronously from storage
 * as either a user or a conversation, builds the title, avatar icon and launcher intent from that
 * peer, and then posts under the message id. Posted messages are kept in a static list so
 * cancel(TargetPeer) can remove every notification for one peer. createChanel registers the
 * channel whose id the builder uses. notify blocks the calling thread on storage and image loads.
 */
package uz.gap.messenger.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.R;
import uz.gap.messenger.dataLayer.Conversation;
import uz.gap.messenger.dataLayer.Message2;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.thumbnail.BitmapHunter;
import uz.gap.messenger.thumbnail.PicturesHydraHead;
import uz.gap.messenger.ui.LauncherActivity;
import uz.gap.messenger.ui.components.AvatarDrawable;

public final class OSNotificationController {
    /**
     * Shared by the builder and the channel: no delay, vibrate 100 ms, pause 300 ms, vibrate 100
     * ms.
     */
    private static final long[] DEFAULT_MESSAGE_NOTIFICATION_VIBRATION_PATTERN = {0L, 100L, 300L, 100L};
    private static final Lazy notificationManager$delegate = LazyKt.lazy(NotificationManagerFactory.INSTANCE);
    /**
     * Messages whose notifications were posted; entries leave only through cancel(TargetPeer).
     */
    private static final ArrayList<Message2> activeNotifications = new ArrayList<>();
    public static final OSNotificationController INSTANCE = new OSNotificationController();
    
    private final NotificationManagerCompat getNotificationManager() {
        return (NotificationManagerCompat) notificationManager$delegate.getValue();
    }
    
    public final void notify(Message2 message) {
        timber.log.Timber.i("Making notification at " + System.currentTimeMillis() + " for " + message);
        int type = message.getPeer().getType();
        Bitmap largeIcon = null;
        User user;
        Conversation conversation;
        // Type 0 is a user peer, type 1 a conversation
        if (type == 0) {
            // blockingGet waits for the storage lookup before any notification is built.
            user = MessagesStorage.Companion.getInstance().getUser(message.getPeer().getId()).blockingGet();
            conversation = null;
        } else if (message.getPeer().getType() == 1) {
            conversation = MessagesStorage.Companion.getInstance().getConversation(message.getPeer(), false).blockingGet();
            user = null;
        } else {
            user = null;
            conversation = null;
        }
        // A peer type other than 0 or 1, or a lookup that gives no record, ends with no
        // notification.
        if (user == null && conversation == null) {
            return;
        }
        int peerType = message.getPeer().getType();
        String text = "";
        String title;
        // A conversation's display title or a user's name becomes the title, with an empty string
        // when it is missing.
        if (peerType != 0) {
            if (conversation != null) {
                title = conversation.displayTitle();
                if (title == null) {
                    title = "";
                }
            } else {
                title = "";
            }
        } else if (user != null) {
            title = user.getName();
            if (title == null) {
                title = "";
            }
        } else {
            title = "";
        }
        AvatarDrawable avatar = new AvatarDrawable(GapApplication.Companion.getContext());
        if (message.getPeer().getType() == 0) {
            avatar.setUser(user);
        } else {
            avatar.setConversation(conversation);
        }
        Intent intent = new Intent(GapApplication.Companion.getContext(), LauncherActivity.class)
                .setAction(String.valueOf(System.currentTimeMillis()));
        PhotoAttachment.PhotoFile photo;
        // The launcher gets the peer id under a key that depends on the peer type; the large icon
        // comes from the conversation's small photo or the user's photo.
        if (message.getPeer().getType() != 0) {
            avatar.setConversation(conversation);
            intent.putExtra("peer_chat_id", message.getPeer().getId());
            photo = conversation.smallPhoto();
        } else {
            avatar.setUser(user);
            intent.putExtra("peer_user_id", message.getPeer().getId());
            photo = user.getPhoto();
        }
        // Loads the avatar at 64 by 64 and waits for it; without a photo, largeIcon stays null.
        if (photo != null) {
            largeIcon = PicturesHydraHead.INSTANCE.load(photo,
                    new BitmapHunter.BitmapRequestOptions(64, 64)).blockingGet();
        }
        // The request code is current millis modulo Integer.MAX_VALUE, so it fits in a
        // non-negative int. FLAG_ONE_SHOT allows the intent to be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(GapApplication.Companion.getContext(),
                (int) (System.currentTimeMillis() % Integer.MAX_VALUE), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        String messageText = message.getMessage();
        if (messageText != null) {
            text = messageText;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(GapApplication.Companion.getContext(),
                "uz.gap.messenger.ui.notification.message.default");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setLargeIcon(largeIcon);
        builder.setVibrate(DEFAULT_MESSAGE_NOTIFICATION_VIBRATION_PATTERN);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setContentIntent(contentIntent);
        // Maximum priority applies where the channel importance is not used.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        Notification notification = builder.build();
        // Recorded before posting so a later cancel(TargetPeer) can find it.
        activeNotifications.add(message);
        // The notification id is the message id cut to int. For example, 4294967297 becomes 1, so
        // ids that share their low 32 bits share one notification slot.
        getNotificationManager().notify((int) message.getId(), notification);
    }
    
    public final void cancel(long did) {
        // Uses the same int cast as notify, so a message id maps to the id it was posted under.
        getNotificationManager().cancel((int) did);
    }
    
    public final void cancel(TargetPeer targetPeer) {
        // Matches are collected first and removed afterwards, because removing from the list while
        // the for-each loop walks it would throw ConcurrentModificationException.
        ArrayList<Message2> matching = new ArrayList<>();
        for (Message2 message : activeNotifications) {
            // Matching relies on TargetPeer's equals; a null peer matches a null target.
            if (Objects.equals(message.getPeer(), targetPeer)) {
                matching.add(message);
            }
        }
        for (Message2 message : matching) {
            activeNotifications.remove(message);
            INSTANCE.cancel(message.getId());
        }
    }
    
    /**
     * Register the notification channel for ALL messages
     */
    public final void createChanel() {
        // High importance, with lights, sound and vibration set on the channel. Repeat calls with
        // the same id leave the existing channel in place.
        NotificationChannel channel = new NotificationChannel("uz.gap.messenger.ui.notification.message.default",
                "Messages", NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        channel.setVibrationPattern(DEFAULT_MESSAGE_NOTIFICATION_VIBRATION_PATTERN);
        Object systemService = GapApplication.Companion.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // If the service is not a NotificationManager, no channel is created.
        NotificationManager manager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }
    
    private OSNotificationController() {
        super();
    }
}
