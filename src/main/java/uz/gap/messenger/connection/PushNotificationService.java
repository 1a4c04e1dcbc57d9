/*
 * Handles Firebase data messages and token refreshes. A message carrying call_id goes to
 * processIncomingCall, which starts the connection if the service is not active and subscribes a
 * ReconnectHandler that stops it again once the repository's flowable yields, unless a call is
 * active or the app is in the foreground. Any other message schedules connectForUpdates on the
 * main thread and, from the msg_id, peer id and body fields, builds a minimal Message2 and posts
 * an OS notification unless that peer is already on screen. onNewToken registers the device
 * through a lazily fetched UserViewModel.
 */
package uz.gap.messenger.connection;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import timber.log.Timber;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.dataLayer.Message2;
import uz.gap.messenger.dataLayer.MessageDeliveryState;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.ui.controllers.UserViewModel;
import uz.gap.messenger.ui.notification.OSNotificationController;
import uz.gap.messenger.ui.notification.TargetPeerHolder;

public final class PushNotificationService extends FirebaseMessagingService {
    /**
     * Resolved on the first getUserViewModel call through UserViewModelProvider, then reused.
     */
    private final Lazy<UserViewModel> userViewModelLazy = LazyKt.lazy(UserViewModelProvider.INSTANCE);

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        StringBuilder sb = new StringBuilder();
        sb.append("OnMessageReceived at ");
        sb.append(System.currentTimeMillis());
        sb.append(" data: ");
        Map<String, String> data = remoteMessage.getData();
        sb.append(data);
        Timber.i(sb.toString());
        // Call pushes skip the message path below entirely.
        if (remoteMessage.getData().get("call_id") != null) {
            Map<String, String> data2 = remoteMessage.getData();
            processIncomingCall(data2);
            return;
        }
        // Posted to the main thread because connectForUpdates calls observeForever, which LiveData
        // allows only there.
        AndroidSchedulers.mainThread().scheduleDirect(this::connectForUpdates);
        Long l = null;
        String msgId;
        // Each id is null when its key is missing or its value is not a valid long, e.g. msg_id
        // "12a".
        Long messageId = (remoteMessage.getData().containsKey("msg_id") && (msgId = remoteMessage.getData().get("msg_id")) != null) ? StringsKt.toLongOrNull(msgId) : null;
        String peerUserId;
        Long userId = (remoteMessage.getData().containsKey("peer_user_id") && (peerUserId = remoteMessage.getData().get("peer_user_id")) != null) ? StringsKt.toLongOrNull(peerUserId) : null;
        String peerChatId;
        Long chatId = (remoteMessage.getData().containsKey("peer_chat_id") && (peerChatId = remoteMessage.getData().get("peer_chat_id")) != null) ? StringsKt.toLongOrNull(peerChatId) : null;
        TargetPeer ofUser = userId != null ? TargetPeer.Companion.ofUser(userId.longValue()) : null;
        if (chatId != null) {
            l = chatId;
        }
        // A chat id wins over a user id: peer_user_id "42" with peer_chat_id "7" targets chat 7.
        if (l != null) {
            ofUser = TargetPeer.Companion.ofChat(l.longValue());
        }
        String str = remoteMessage.getData().containsKey("body") ? remoteMessage.getData().get("body") : null;
        // Notifies only with both a message id and a target, and skips it when the app is in the
        // foreground and TargetPeerHolder holds that same peer.
        if (messageId != null && ofUser != null && !(GapApplication.Companion.getInForeground().get() && ofUser.equals(TargetPeerHolder.INSTANCE.getTargetPeer().get()))) {
            // Minimal message: messageId is passed twice, body is the text and may be null, state
            // is PENDING, and the other fields are zero, empty or -1.
            Message2 message2 = new Message2(messageId.longValue(), ofUser, 0, 0L, 0L, 0, str, messageId.longValue(), Collections.emptyList(), MessageDeliveryState.PENDING, new byte[0], -1, null, new byte[0]);
            StringBuilder sb2 = new StringBuilder();
            sb2.append("GoingToNotification at ");
            sb2.append(System.currentTimeMillis());
            Timber.i(sb2.toString());
            OSNotificationController.INSTANCE.notify(message2);
        }
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onNewToken(String str) {
        super.onNewToken(str);
        // Hands the refreshed token to UserViewModel.registerDevice.
        getUserViewModel().registerDevice(true, str);
    }

    private final void processIncomingCall(Map<String, String> map) {
        Timber.d("Calling push received with call_id: " + map.get("call_id"));
        GapApplication instance = GapApplication.Companion.getInstance();
        // When the flowable, through InternalIdLookup, emits on the main thread, ReconnectHandler
        // stops the connection unless a call is active or the app is in the foreground.
        instance.getCallManager().getRepository().getInternalIdFlowable(1L).flatMap(new InternalIdLookup(instance)).observeOn(AndroidSchedulers.mainThread()).subscribe(new ReconnectHandler(instance));
        // Starts the connection only when the service is not already active.
        if (!GapApplication.Companion.getServiceActive().get()) {
            AndroidSchedulers.mainThread().scheduleDirect(instance::startConnection);
        }
    }

    /**
     * Main thread. Runs the connection, unless it runs already, until the pending updates are in
     * (ONLINE), then stops it again unless the app is in the foreground or a call is on.
     */
    private void connectForUpdates() {
        GapApplication app = GapApplication.Companion.getInstance();
        if (GapApplication.Companion.getServiceActive().get()) {
            return;
        }
        app.startConnection();
        LiveData<ConnectionService.ConnectionState> state = ConnectionService.INSTANCE.getConnectionState();
        state.observeForever(new Observer<ConnectionService.ConnectionState>() {
            @Override
            public void onChanged(ConnectionService.ConnectionState current) {
                if (current != ConnectionService.ConnectionState.ONLINE) {
                    return;
                }
                // Removed at the first ONLINE value, so the stop check runs once per
                // connectForUpdates call; observeForever delivers any current value at once.
                state.removeObserver(this);
                if (!app.getCallManager().isCallActive() && !GapApplication.Companion.getInForeground().get()) {
                    app.stopConnection();
                }
            }
        });
    }

    private final UserViewModel getUserViewModel() {
        return this.userViewModelLazy.getValue();
    }
}
