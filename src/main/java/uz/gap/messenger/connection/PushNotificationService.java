package uz.gap.messenger.connection;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import l.a.a;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.dataLayer.Message2;
import uz.gap.messenger.dataLayer.MessageDeliveryState;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.ui.controllers.UserViewModel;
import uz.gap.messenger.ui.notification.OSNotificationController;

@Metadata(d1 = "\u00002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010$\n\u0002\b\u0002\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\fH\u0016J\u0010\u0010\r\u001a\u00020\n2\u0006\u0010\u000e\u001a\u00020\u000fH\u0016J\u001c\u0010\u0010\u001a\u00020\n2\u0012\u0010\u0011\u001a\u000e\u0012\u0004\u0012\u00020\u000f\u0012\u0004\u0012\u00020\u000f0\u0012H\u0002J\b\u0010\u0013\u001a\u00020\nH\u0003R\u001b\u0010\u0003\u001a\u00020\u00048BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\u0007\u0010\b\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\u0014", d2 = {"Luz/gap/messenger/connection/PushNotificationService;",
        "Lcom/google/firebase/messaging/FirebaseMessagingService;", "()V", "userViewModel",
        "Luz/gap/messenger/ui/controllers/UserViewModel;", "getUserViewModel",
        "()Luz/gap/messenger/ui/controllers/UserViewModel;", "userViewModel$delegate", "Lkotlin/Lazy;",
        "onMessageReceived", "", "message", "Lcom/google/firebase/messaging/RemoteMessage;", "onNewToken", "p0", "",
        "processIncomingCall", "payload", "", "setupChannels", "app_release"}, mv = {1, 1, 13})
public final class PushNotificationService extends FirebaseMessagingService {
    static final KProperty<?>[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PushNotificationService.class), "userViewModel", "getUserViewModel()Luz/gap/messenger/ui/controllers/UserViewModel;"))};
    private final Lazy userViewModelLazy = LazyKt.lazy(PushNotificationService$UserViewModelProvider.INSTANCE);

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        StringBuilder sb = new StringBuilder();
        sb.append("OnMessageReceived at ");
        sb.append(System.currentTimeMillis());
        sb.append(" data: ");
        Map<String, String> data = remoteMessage.getData();
        sb.append(data);
        a.c(sb.toString());
        if (remoteMessage.getData().get("call_id") != null) {
            Map<String, String> data2 = remoteMessage.getData();
            processIncomingCall(data2);
            return;
        }
        Long l = null;
        String msgId;
        Long longOrNull = (remoteMessage.getData().containsKey("msg_id") && (msgId = remoteMessage.getData().get("msg_id")) != null) ? StringsKt.toLongOrNull(msgId) : null;
        String peerUserId;
        Long longOrNull2 = (remoteMessage.getData().containsKey("peer_user_id") && (peerUserId = remoteMessage.getData().get("peer_user_id")) != null) ? StringsKt.toLongOrNull(peerUserId) : null;
        String peerChatId;
        Long longOrNull3 = (remoteMessage.getData().containsKey("peer_chat_id") && (peerChatId = remoteMessage.getData().get("peer_chat_id")) != null) ? StringsKt.toLongOrNull(peerChatId) : null;
        TargetPeer ofUser = longOrNull2 != null ? TargetPeer.Companion.ofUser(longOrNull2.longValue()) : null;
        if (longOrNull3 != null) {
            l = longOrNull3;
        }
        if (l != null) {
            ofUser = TargetPeer.Companion.ofChat(l.longValue());
        }
        String str = remoteMessage.getData().containsKey("body") ? (String) remoteMessage.getData().get("body") : null;
        if (longOrNull != null && ofUser != null) {
            Message2 message2 = new Message2(longOrNull.longValue(), ofUser, 0, 0L, 0L, 0, str, 0L, null, MessageDeliveryState.PENDING, null, 0, null, null, 15744, null);
            StringBuilder sb2 = new StringBuilder();
            sb2.append("GoingToNotification at ");
            sb2.append(System.currentTimeMillis());
            a.c(sb2.toString());
            OSNotificationController.INSTANCE.notify(message2);
        }
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onNewToken(String str) {
        super.onNewToken(str);
        getUserViewModel().registerDevice(true, str);
    }

    private final void processIncomingCall(Map<String, String> map) {
        a.a("Calling push received with call_id: " + map.get("call_id"), new Object[0]);
        GapApplication instance = GapApplication.Companion.getInstance();
        instance.getCallManager().getRepository().getInternalIdFlowable(1L).b(new PushNotificationService$InternalIdLookup(instance)).a(AndroidSchedulers.mainThread()).c(new PushNotificationService$ReconnectHandler(instance));
        if (!GapApplication.Companion.getServiceActive().get()) {
            instance.startConnection();
        }
    }

    private final UserViewModel getUserViewModel() {
        Lazy lazy = this.userViewModelLazy;
        KProperty kProperty = delegatedProperties[0];
        return (UserViewModel) lazy.getValue();
    }
}
