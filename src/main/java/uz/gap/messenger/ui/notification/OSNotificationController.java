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
import uz.gap.messenger.dataLayer.Message;
import uz.gap.messenger.dataLayer.MessagesHelper;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.thumbnail.BitmapHunter;
import uz.gap.messenger.thumbnail.PicturesHydraHead;
import uz.gap.messenger.ui.LauncherActivity;
import uz.gap.messenger.ui.components.AvatarDrawable;

@kotlin.Metadata(d1 = {"\u0000B\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0000\n\u0002\u0010\u0016\n\u0000\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\u0000\n\u0002\u0010\t\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0005\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u0014J\u000e\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0015\u001a\u00020\u0016J\u0006\u0010\u0017\u001a\u00020\u0012J\b\u0010\u0018\u001a\u00020\u0012H\u0007J\u000e\u0010\u0019\u001a\u00020\u00122\u0006\u0010\u001a\u001a\u00020\tR\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\u0000R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\u0000R\u001e\u0010\u0007\u001a\u0012\u0012\u0004\u0012\u00020\t0\bj\b\u0012\u0004\u0012\u00020\t`\nX\u0082\u0004\u00a2\u0006\u0002\n\u0000R\u001b\u0010\u000b\u001a\u00020\f8BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\u000f\u0010\u0010\u001a\u0004\b\r\u0010\u000e\u00a8\u0006\u001b"}, d2 = {"Luz/gap/messenger/ui/notification/OSNotificationController;", "", "()V", "DEFAULT_MESSAGE_NOTIFICATION_CHANNEL_ID", "", "DEFAULT_MESSAGE_NOTIFICATION_VIBRATION_PATTERN", "", "activeNotifications", "Ljava/util/ArrayList;", "Luz/gap/messenger/dataLayer/Message;", "Lkotlin/collections/ArrayList;", "notificationManager", "Landroidx/core/app/NotificationManagerCompat;", "getNotificationManager", "()Landroidx/core/app/NotificationManagerCompat;", "notificationManager$delegate", "Lkotlin/Lazy;", "cancel", "", "did", "", "targetPeer", "Luz/gap/messenger/dataLayer/TargetPeer;", "cancelAll", "createChanel", "notify", "message", "app_release"}, mv = {1, 1, 13})
public final class OSNotificationController {
    private static final long[] DEFAULT_MESSAGE_NOTIFICATION_VIBRATION_PATTERN = {0L, 100L, 300L, 100L};
    private static final Lazy notificationManager$delegate = LazyKt.lazy(NotificationManagerFactory.INSTANCE);
    private static final ArrayList<Message> activeNotifications = new ArrayList<>();
    public static final OSNotificationController INSTANCE = new OSNotificationController();
    
    private final NotificationManagerCompat getNotificationManager() {
        return (NotificationManagerCompat) notificationManager$delegate.getValue();
    }
    
    public final void notify(Message message) {
        timber.log.Timber.i("Making notification at " + System.currentTimeMillis() + " for " + message);
        int type = message.getTargetPeer().getType();
        Bitmap largeIcon = null;
        User user;
        Conversation conversation;
        // Type 0 is a user peer, type 1 a conversation
        if (type == 0) {
            user = (User) MessagesStorage.Companion.getInstance().getUser(message.getTargetPeer().getId()).getValue();
            conversation = null;
        } else if (message.getTargetPeer().getType() == 1) {
            conversation = (Conversation) MessagesStorage.getConversation$default(MessagesStorage.Companion.getInstance(),
                    message.getTargetPeer(), false, 2, null).getValue();
            user = null;
        } else {
            user = null;
            conversation = null;
        }
        if (user == null && conversation == null) {
            return;
        }
        int peerType = message.getTargetPeer().getType();
        String text = "";
        String title;
        if (peerType != 0) {
            if (conversation != null) {
                title = conversation.getTitle();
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
        if (message.getTargetPeer().getType() == 0) {
            avatar.setUser(user);
        } else {
            avatar.setConversation(conversation);
        }
        Intent intent = new Intent(GapApplication.Companion.getContext(), LauncherActivity.class)
                .setAction(String.valueOf(System.currentTimeMillis()));
        PhotoAttachment.PhotoFile photo;
        if (message.getTargetPeer().getType() != 0) {
            avatar.setConversation(conversation);
            intent.putExtra("peer_chat_id", message.getTargetPeer().getId());
            photo = conversation.getPhoto();
        } else {
            avatar.setUser(user);
            intent.putExtra("peer_user_id", message.getTargetPeer().getId());
            photo = user.getPhoto();
        }
        if (photo != null) {
            largeIcon = PicturesHydraHead.INSTANCE.load(photo,
                    new BitmapHunter.Request(64, 64, null, false, false, 0, false, false, false, 0, null, null, null, 8188, null)).blockingGet();
        }
        PendingIntent contentIntent = PendingIntent.getActivity(GapApplication.Companion.getContext(),
                (int) (System.currentTimeMillis() % Integer.MAX_VALUE), intent, PendingIntent.FLAG_ONE_SHOT);
        if (!message.getSegments().isEmpty()) {
            text = MessagesHelper.INSTANCE.buildText(message.getSegments()).toString();
        } else {
            String messageText = message.getText();
            if (messageText != null) {
                text = messageText;
            }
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
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        Notification notification = builder.build();
        activeNotifications.add(message);
        getNotificationManager().notify((int) message.getId(), notification);
    }
    
    public final void cancel(long did) {
        getNotificationManager().cancel((int) did);
    }
    
    public final void cancel(TargetPeer targetPeer) {
        ArrayList<Message> matching = new ArrayList<>();
        for (Message message : activeNotifications) {
            if (Objects.equals(message.getTargetPeer(), targetPeer)) {
                matching.add(message);
            }
        }
        for (Message message : matching) {
            activeNotifications.remove(message);
            INSTANCE.cancel(message.getId());
        }
    }
    
    /**
     * Register the notification channel for ALL messages
     */
    public final void createChanel() {
        NotificationChannel channel = new NotificationChannel("uz.gap.messenger.ui.notification.message.default",
                "Messages", NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        channel.setVibrationPattern(DEFAULT_MESSAGE_NOTIFICATION_VIBRATION_PATTERN);
        Object systemService = GapApplication.Companion.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationManager manager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }
    
    private OSNotificationController() {
        super();
    }
}
