/*
 * Turns incoming typing-style updates (typing, recording, uploading, sharing a location, choosing
 * a contact) into UserActionEvent values and keeps the latest one per user and peer in the
 * UserViewModel's interactions map. handleBigUpdates unwraps a UserInteraction envelope and passes
 * its inner box to handleSingleUpdate, which builds the event, asks the view model to schedule its
 * expiry, stores it, posts it through LiveData and rebuilds the typing notifications. setUserIdle
 * is the reverse path: it removes a member's entry unless it has not yet expired, then emits an
 * IDLE event. postModernTypingNotification reads the shared map on the calling thread and hands
 * snapshots to the main thread.
 */
package uz.gap.messenger.connection.updates;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference0Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KClass;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import codec.frame.Messages;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.dataLayer.Chat;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.ext.ExecutorsKt;
import uz.gap.messenger.ui.controllers.UserViewModel;

public final class UserEventsHandler extends UpdateHandler<UserEventsHandler.UserActionEvent>
{
    // Property reference backing the delegated local variable "action" in handleSingleUpdate
    static final KProperty[] $$delegatedProperties = { Reflection.mutableProperty0(new MutablePropertyReference0Impl(Reflection.getOrCreateKotlinClass(UserEventsHandler.class), "action", "<v#0>")) };
    /**
     * Resolved once when the handler is built; every read and write of the interactions map in
     * this class goes through this instance.
     */
    private final UserViewModel userManager = GapApplication.Companion.getDataCenterConnection().of(UserViewModel.class);
    
    static {
        // The Companion holds no state, so creating it here only loads the class.
        new Companion(null);
    }
    
    @Override
    public Messages.Timeline handleBigUpdates(final Messages.Envelope update) {
        // The cast holds because supportedBigUpdates lists only UserInteraction, so the router
        // sends this handler nothing else; any other envelope type would throw ClassCastException
        // here.
        final Messages.AbstractFullBox singleUpdate = ((Messages.UserInteraction)update).getUpdate();
        // handleSingleUpdate never reads users, chats or modifiedPeers, so empty placeholders are
        // enough; its boolean result is ignored on this path.
        this.handleSingleUpdate(singleUpdate, MapsKt.emptyMap(), MapsKt.emptyMap(), (Set<TargetPeer>)new HashSet());
        // Typing updates add nothing to the timeline, so the shared empty timeline is always
        // returned.
        return UpdatesCenter.instance.getEmptyTimeline();
    }
    
    public final UserViewModel getUserManager() {
        return this.userManager;
    }
    
    @Override
    public KClass<? extends Messages.Envelope>[] supportedBigUpdates() {
        return (KClass<? extends Messages.Envelope>[])new KClass[] { Reflection.getOrCreateKotlinClass(Messages.UserInteraction.class) };
    }
    
    /**
     * Reads the time field of each known action subtype, checking the same nine subtypes as
     * getUserInteraction. The caller multiplies it by 1000, so a time of 5 becomes 5000. Any other
     * action gives -1, which becomes -1000 in the event.
     */
    private final int getUserInteractionTime(final Messages.SendMessageActionBase action) {
        if (action instanceof Messages.TypingAction) {
            return ((Messages.TypingAction)action).getTime();
        }
        if (action instanceof Messages.RecordVideoAction) {
            return ((Messages.RecordVideoAction)action).getTime();
        }
        if (action instanceof Messages.UploadVideoAction) {
            return ((Messages.UploadVideoAction)action).getTime();
        }
        if (action instanceof Messages.UploadPhotoAction) {
            return ((Messages.UploadPhotoAction)action).getTime();
        }
        if (action instanceof Messages.RecordAudioAction) {
            return ((Messages.RecordAudioAction)action).getTime();
        }
        if (action instanceof Messages.UploadAudioAction) {
            return ((Messages.UploadAudioAction)action).getTime();
        }
        if (action instanceof Messages.UploadDocumentAction) {
            return ((Messages.UploadDocumentAction)action).getTime();
        }
        if (action instanceof Messages.GeoLocationAction) {
            return ((Messages.GeoLocationAction)action).getTime();
        }
        if (action instanceof Messages.ChooseContactAction) {
            return ((Messages.ChooseContactAction)action).getTime();
        }
        return -1;
    }
    
    public boolean handleSingleUpdate(final Messages.AbstractFullBox update, final Map<Long, User> users, final Map<Long, Chat> chats, final Set<TargetPeer> modifiedPeers) {
        // A notNull delegate throws if read before it is set. Both branches set it before the
        // first read, and any other update returns before reaching a read.
        final ReadWriteProperty interactionDelegate = (ReadWriteProperty)Delegates.INSTANCE.notNull();
        final KProperty<?> property = UserEventsHandler.$$delegatedProperties[0];
        // For a direct typing update the target is the sender's own id with peer kind 0. The chat
        // branch below uses the chat id with kind 1, so one user typing in two places gets two
        // separate map keys.
        if (update instanceof Messages.UserTyping) {
            final long userId = ((Messages.UserTyping)update).getUserId();
            final Messages.SendMessageActionBase action = ((Messages.UserTyping)update).getAction();
            final long elapsedTime = this.getUserInteractionTime(action) * 1000L;
            final Messages.SendMessageActionBase typeAction = ((Messages.UserTyping)update).getAction();
            final UserActionType actionType = this.getUserInteraction(typeAction);
            final long peerId = ((Messages.UserTyping)update).getUserId();
            final TargetPeer peer = new TargetPeer(peerId, 0);
            interactionDelegate.setValue(null, property, new UserActionEvent(userId, elapsedTime, peer, actionType));
        }
        else {
            // Updates of any other kind return false and leave the map, LiveData and notifications
            // untouched.
            if (!(update instanceof Messages.ChatUserTyping)) {
                return false;
            }
            final long userId2 = ((Messages.ChatUserTyping)update).getUserId();
            final Messages.SendMessageActionBase action2 = ((Messages.ChatUserTyping)update).getAction();
            final long elapsedTime2 = this.getUserInteractionTime(action2) * 1000L;
            final Messages.SendMessageActionBase typeAction2 = ((Messages.ChatUserTyping)update).getAction();
            final UserActionType actionType2 = this.getUserInteraction(typeAction2);
            final long chatId = ((Messages.ChatUserTyping)update).getChatId();
            final TargetPeer peer2 = new TargetPeer(chatId, 1);
            interactionDelegate.setValue(null, property, new UserActionEvent(userId2, elapsedTime2, peer2, actionType2));
        }
        timber.log.Timber.d("received interaction " + (UserActionEvent)interactionDelegate.getValue(null, property), new Object[0]);
        // The expiry uses the default interaction timeout. If scheduling reports false, the event
        // becomes IDLE and keeps its userId, wasPerformingAt and target (mask 7).
        if (!this.userManager.scheduleUserInteractionExpiration((UserActionEvent)interactionDelegate.getValue(null, property))) {
            interactionDelegate.setValue(null, property, UserActionEvent.copy$default((UserActionEvent)interactionDelegate.getValue(null, property), 0L, 0L, null, UserActionType.IDLE, 7, null));
            timber.log.Timber.d("expired " + (UserActionEvent)interactionDelegate.getValue(null, property), new Object[0]);
        }
        // The key is ChatMember(userId, target), so a newer event from the same user in the same
        // peer replaces the older one. An event switched to IDLE is stored too, but
        // postModernTypingNotification filters it out.
        this.userManager.getInteractions().put(((UserActionEvent)interactionDelegate.getValue(null, property)).getChatMember(), (UserActionEvent)interactionDelegate.getValue(null, property));
        // This runs on the connection's thread, so the value is posted to the main thread.
        this.getLiveUpdates().postValue((UserActionEvent)interactionDelegate.getValue(null, property));
        // Passing null means only targets that still have a non-IDLE entry receive a notification.
        this.postModernTypingNotification(null);
        return true;
    }
    
    /**
     * Rebuilds the per-target typing records from the interactions map and publishes them on the
     * main thread. idleMember names a member whose entry was just cleared, so its peer also gets a
     * post.
     */
    private final void postModernTypingNotification(final ChatMember idleMember) {
        final Map interactions = this.userManager.getInteractions();
        // The LinkedHashMap keeps the map's iteration order, and that order decides which record
        // wins a target in the toMap call below.
        final Map activeInteractions = new LinkedHashMap();
        for (final Map.Entry entry : (Set<Map.Entry>)interactions.entrySet()) {
            if (((UserActionEvent)entry.getValue()).getType() != UserActionType.IDLE) {
                activeInteractions.put(entry.getKey(), entry.getValue());
            }
        }
        final Collection typingRecords = new ArrayList(activeInteractions.size());
        for (final Map.Entry entry : (Set<Map.Entry>)activeInteractions.entrySet()) {
            // Each active entry becomes target to TypingRecord(userId, seconds, "typing"). For
            // example, wasPerformingAt 5000 gives 5. The label is "typing" whatever the action
            // type.
            typingRecords.add(TuplesKt.to(((UserActionEvent)entry.getValue()).getTarget(), new UserViewModel.TypingRecord(((ChatMember)entry.getKey()).getUserId(), (int)(((UserActionEvent)entry.getValue()).getWasPerformingAt() / 1000L), "typing")));
        }
        // toMap keeps the last pair for each key. If two users are active in the same target, only
        // the later one in iteration order stays in actions.
        final Map actions = MapsKt.toMap((Iterable)typingRecords);
        // The snapshot is taken on the calling thread before the hop, so later changes to the live
        // map do not leak into what the main thread receives.
        final Map interactionsCopy = MapsKt.toMap((Map)this.userManager.getInteractions());
        ExecutorsKt.runOnUiThread(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // The main-thread copy is replaced as a whole, never merged, so it matches the
                // snapshot exactly.
                UserEventsHandler.this.getUserManager().setInteractionsForMainThread(new HashMap<ChatMember, UserActionEvent>(interactionsCopy));
                for (final TargetPeer target : (Set<TargetPeer>)actions.keySet()) {
                    // Every post carries the whole actions map, not just this target's record.
                    NotificationCenter.INSTANCE.post(actions, new NotificationCenter.NotificationPath.HistoryMessagesPath(target));
                }
                if (idleMember != null) {
                    // The idle member's peer may no longer appear in actions, so it is posted
                    // separately so that its listeners still hear about the change.
                    NotificationCenter.INSTANCE.post(actions, new NotificationCenter.NotificationPath.HistoryMessagesPath(idleMember.getPeer()));
                }
                return Unit.INSTANCE;
            }
        });
    }
    
    /**
     * setValue on LiveData must run on the main thread, so this method must be called there,
     * unlike handleSingleUpdate, which posts.
     */
    public final void setUserIdle(final long userId, final TargetPeer peer) {
        final ChatMember member = new ChatMember(userId, peer);
        // The entry is removed first and put back only if it has not expired, so an unexpired
        // action survives an idle call.
        final UserActionEvent action = (UserActionEvent)this.userManager.getInteractions().remove(member);
        // With no stored action the check receives 0L as the start time.
        final boolean actionExpired = GapApplication.Companion.getDataCenterConnection().of(UserViewModel.class).isActionExpried((action != null) ? action.getWasPerformingAt() : 0L);
        if (action != null && !actionExpired) {
            timber.log.Timber.d("Not expired ivAttachment received, still pending", new Object[0]);
            this.userManager.getInteractions().put(member, action);
        }
        else {
            // The idle event carries 0 as its time and the given peer, so observers can match it
            // to the member's ChatMember key.
            final UserActionEvent idleEvent = new UserActionEvent(userId, 0L, peer, UserActionType.IDLE);
            this.getLiveUpdates().setValue(idleEvent);
            // The member is passed so that its peer is notified even when no active record remains
            // there.
            this.postModernTypingNotification(member);
            if (action != null) {
                timber.log.Timber.d("Action(" + action.getWasPerformingAt() + ") expired=" + actionExpired + ", " + peer + " -> " + action.getType(), new Object[0]);
            }
        }
    }
    
    /**
     * Maps each known action subtype to its type. Any other action, including null, falls back to
     * IDLE, which keeps it out of the typing notifications.
     */
    private final UserActionType getUserInteraction(final Messages.SendMessageActionBase updateType) {
        if (updateType instanceof Messages.TypingAction) {
            return UserActionType.TYPING;
        }
        if (updateType instanceof Messages.RecordVideoAction) {
            return UserActionType.VIDEO_RECORDING;
        }
        if (updateType instanceof Messages.UploadVideoAction) {
            return UserActionType.VIDEO_UPLOADING;
        }
        if (updateType instanceof Messages.UploadPhotoAction) {
            return UserActionType.PHOTO_UPLOADING;
        }
        if (updateType instanceof Messages.RecordAudioAction) {
            return UserActionType.AUDIO_RECORDING;
        }
        if (updateType instanceof Messages.UploadAudioAction) {
            return UserActionType.AUDIO_UPLOADING;
        }
        if (updateType instanceof Messages.UploadDocumentAction) {
            return UserActionType.DOCUMENT_UPLOADING;
        }
        if (updateType instanceof Messages.GeoLocationAction) {
            return UserActionType.GEOLOCATION;
        }
        if (updateType instanceof Messages.ChooseContactAction) {
            return UserActionType.CONTACT_CHOOSING;
        }
        return UserActionType.IDLE;
    }
    
    /**
     * An immutable event for one user in one peer. chatMember is built from userId and target in
     * the constructor, so it always agrees with them even though equals and hashCode do not read
     * it.
     */
    public static final class UserActionEvent implements UpdateHandler.UpdateEvent
    {
        private final long userId;
        private final long wasPerformingAt;
        private final TargetPeer target;
        private final UserActionType type;
        private final ChatMember chatMember;
        
        public UserActionEvent(final long userId, final long wasPerformingAt, final TargetPeer target, final UserActionType type) {
            this.userId = userId;
            this.wasPerformingAt = wasPerformingAt;
            this.target = target;
            this.type = type;
            this.chatMember = new ChatMember(this.userId, this.target);
        }
        
        public final ChatMember getChatMember() {
            return this.chatMember;
        }
        
        public final TargetPeer getTarget() {
            return this.target;
        }
        
        public final UserActionType getType() {
            return this.type;
        }
        
        public final long getUserId() {
            return this.userId;
        }
        
        public final long getWasPerformingAt() {
            return this.wasPerformingAt;
        }
        
        public static UserActionEvent copy$default(final UserActionEvent event, final long userId, final long wasPerformingAt, final TargetPeer target, final UserActionType type, final int mask, final Object marker) {
            // Each set mask bit keeps the event's own field instead of the argument: 1 keeps
            // userId, 2 keeps wasPerformingAt, 4 keeps target and 8 keeps type. For example, mask
            // 8 keeps the type and takes the other three values from the arguments.
            return event.copy(((mask & 1) != 0) ? event.userId : userId, ((mask & 2) != 0) ? event.wasPerformingAt : wasPerformingAt, ((mask & 4) != 0) ? event.target : target, ((mask & 8) != 0) ? event.type : type);
        }
        
        public final UserActionEvent copy(final long userId, final long wasPerformingAt, final TargetPeer target, final UserActionType type) {
            return new UserActionEvent(userId, wasPerformingAt, target, type);
        }
        
        @Override
        public boolean equals(final Object o) {
            if (this != o) {
                if (o instanceof UserActionEvent) {
                    final UserActionEvent other = (UserActionEvent)o;
                    if (this.userId == other.userId && this.wasPerformingAt == other.wasPerformingAt && Intrinsics.areEqual(this.target, other.target) && Intrinsics.areEqual(this.type, other.type)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        
        @Override
        public int hashCode() {
            // The fields are folded with multiplier 31 in the same order and set that equals
            // compares, and a null target or type adds 0, so equal events hash alike.
            final int base = (Long.hashCode(this.userId) * 31 + Long.hashCode(this.wasPerformingAt)) * 31;
            final TargetPeer target = this.target;
            final int withTarget = (base + ((target != null) ? target.hashCode() : 0)) * 31;
            final UserActionType type = this.type;
            return withTarget + ((type != null) ? type.hashCode() : 0);
        }
        
        @Override
        public String toString() {
            return "UserActionEvent(userId=" + this.userId + ", wasPerformingAt=" + this.wasPerformingAt + ", target=" + this.target + ", type=" + this.type + ")";
        }
    }
    
    /**
     * This is the key of the interactions map. Equality uses both userId and peer, so the same
     * user in a direct peer and in a chat fills two entries.
     */
    public static final class ChatMember
    {
        private final long userId;
        private final TargetPeer peer;
        
        public ChatMember(final long userId, final TargetPeer peer) {
            this.userId = userId;
            this.peer = peer;
        }
        
        public final TargetPeer getPeer() {
            return this.peer;
        }
        
        public final long getUserId() {
            return this.userId;
        }
        
        @Override
        public boolean equals(final Object o) {
            if (this != o) {
                if (o instanceof ChatMember) {
                    final ChatMember other = (ChatMember)o;
                    if (this.userId == other.userId && Intrinsics.areEqual(this.peer, other.peer)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        
        @Override
        public int hashCode() {
            final int base = Long.hashCode(this.userId) * 31;
            final TargetPeer peer = this.peer;
            // A null peer adds 0, which matches Intrinsics.areEqual treating two null peers as
            // equal.
            return base + ((peer != null) ? peer.hashCode() : 0);
        }
        
        @Override
        public String toString() {
            return "ChatMember(userId=" + this.userId + ", peer=" + this.peer + ")";
        }
    }
    
    /**
     * IDLE is both the fallback for unknown actions and the one value that
     * postModernTypingNotification leaves out.
     */
    public enum UserActionType
    {
        IDLE, 
        TYPING, 
        VIDEO_UPLOADING, 
        VIDEO_RECORDING, 
        AUDIO_UPLOADING, 
        AUDIO_RECORDING, 
        PHOTO_UPLOADING, 
        DOCUMENT_UPLOADING, 
        GEOLOCATION, 
        CONTACT_CHOOSING;
    }
    
    /**
     * It has no members, and the only instance is created in the static block above.
     */
    public static final class Companion
    {
        private Companion() {
        }
        
        public Companion(final DefaultConstructorMarker marker) {
            this();
        }
    }
}
