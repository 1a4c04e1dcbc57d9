/*
 * Queues timeline-ordered server updates, applies them one at a time in sequence, and merges
 * batches of fetched differences into local storage in one transaction. An update posted to post
 * is wrapped in an UpdateTask with its start and end timeline entries, and addToQueue either drops
 * it or stores it in updateQueue. drainQueue then checks each task against TimelineManager, routes
 * it to a handler by its exact envelope class, and advances the timeline. applyUpdates takes a
 * TimelineManager.Diffs, saves users and chats, turns each other update into messages, states,
 * read marks, member changes or call events, and ends with one MessagesStorage.applyTransaction
 * call. UserInteraction envelopes skip the queue and go straight to the handlers that accept them.
 */
package uz.gap.messenger.connection.updates

import android.annotation.SuppressLint
import codec.frame.Messages
import io.reactivex.processors.PublishProcessor
import timber.log.Timber
import uz.gap.messenger.GapApplication
import uz.gap.messenger.call.CallConnection
import uz.gap.messenger.call.CallConnectionDescription
import uz.gap.messenger.call.CallDataAdapter
import uz.gap.messenger.call.CallDiscardReasonAdapter
import uz.gap.messenger.call.CallGroupConfirmEvent
import uz.gap.messenger.call.CallGroupDiscardedEvent
import uz.gap.messenger.call.CallGroupHandshakeReceiveEvent
import uz.gap.messenger.call.CallGroupJoinEvent
import uz.gap.messenger.call.CallGroupReceiveEvent
import uz.gap.messenger.call.CallGroupRequestedEvent
import uz.gap.messenger.call.CallParticipantData
import uz.gap.messenger.call.CallSignals
import uz.gap.messenger.connection.SequenceQueue
import uz.gap.messenger.connection.TimelineManager
import uz.gap.messenger.connection.notifications.Notification
import uz.gap.messenger.dataLayer.ChatMembers
import uz.gap.messenger.dataLayer.Dialog2
import uz.gap.messenger.dataLayer.MessagePeer
import uz.gap.messenger.dataLayer.Message2
import uz.gap.messenger.dataLayer.MessagesHelper
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.PeerMessage
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.MessageDeliveryState
import uz.gap.messenger.ext.MessengerUtils
import uz.gap.messenger.ext.subscribeSafely
import uz.gap.messenger.ext.toAttachments
import uz.gap.messenger.ext.toBigPhotoFile
import uz.gap.messenger.ext.toChat
import uz.gap.messenger.ext.toChatMembers
import uz.gap.messenger.ext.toDialog
import uz.gap.messenger.ext.toMessage
import uz.gap.messenger.ext.toPhotoFile
import uz.gap.messenger.ext.toTargetPeer
import uz.gap.messenger.ext.toUser
import uz.gap.messenger.ui.controllers.ContactsViewModel
import uz.gap.messenger.ui.controllers.UserViewModel
import kotlin.math.max

object UpdatesCenter {
    /** The object itself, for callers that reach it as UpdatesCenter.instance (Java included). */
    @JvmField
    val instance = this

    /**
     * Timeline entry with tag and counter set to -1, returned for envelopes that carry no timeline
     * entry. drainQueue compares each task's end entry with it to decide whether to advance the
     * timeline.
     */
    val emptyTimeline = Messages.ExtendedEntry().apply {
        tag = -1
        counter = -1
    }
    /**
     * Handlers keyed by their event class; of and getProcessor search the values of this map, not
     * its keys.
     */
    private val liveCenter = HashMap<Class<*>, UpdateHandler<*>>()
    /**
     * Maps each envelope class a handler reports in supportedBigUpdates to that handler;
     * drainQueue looks up this map by an update's exact runtime class, so a subclass finds no
     * handler.
     */
    private val processorsByClass = HashMap<Class<out Messages.Envelope>, UpdateHandler<*>>()
    /**
     * The queue gets each task's start timeline point through getStartTimelinePointOfUpdateOf, and
     * its startConsuming hook runs drainQueue.
     */
    private val updateQueue = object : SequenceQueue<UpdateTask>(::getStartTimelinePointOfUpdateOf) {
        override fun startConsuming() {
            drainQueue()
        }
    }
    private val notifications = PublishProcessor.create<Notification<*>>()
    /**
     * Resolved once, when the object is first used; the ordering and gap checks in addToQueue and
     * drainQueue all depend on it.
     */
    private val timelineManager: TimelineManager = GapApplication.getDataCenterConnection().of(TimelineManager::class.java)

    /**
     * The order of registration matters, because a later put into processorsByClass replaces an
     * earlier one for the same envelope class. The dispatcher is registered last, so it wins any
     * envelope class that it shares with another handler.
     */
    init {
        // Initialize UpdatesDispatcher
        var dispatcher = ComplexUpdatesDispatcher()
        // Init PhoneCallUpdateHandler
        var callUpdateFactory = PhoneCallUpdatesHandler()
        // The call handler is also added to dispatcher.handlers, so the dispatcher can hand it
        // work; the user events handler is not added there.
        this.liveCenter[PhoneCallUpdatesHandler.PhoneCallEvents::class.java] = callUpdateFactory
        callUpdateFactory.supportedBigUpdates().forEach { processorsByClass[it.java] = callUpdateFactory }
        dispatcher.handlers.add(callUpdateFactory)

        // Init UserEventsHandler
        var contactSuggestionHandler = UserEventsHandler()
        this.liveCenter[UserEventsHandler.UserActionEvent::class.java] = contactSuggestionHandler
        contactSuggestionHandler.supportedBigUpdates().forEach { processorsByClass[it.java] = contactSuggestionHandler }

        // Set UpdateDispatcher handler
        this.liveCenter[ComplexUpdatesDispatcher.Nothing::class.java] = dispatcher
        // Registered last, so the dispatcher's entries overwrite any equal keys from the two
        // handlers above.
        dispatcher.supportedBigUpdates().forEach { processorsByClass[it.java] = dispatcher }
    }

    /**
     * A queued unit of work: startTimeline is checked against the current timeline before task
     * runs, and endTimeline becomes the new current point afterwards unless it is emptyTimeline.
     */
    data class UpdateTask(val startTimeline: Messages.ExtendedEntry, val endTimeline: Messages.ExtendedEntry, val task: Runnable)

    /**
     * Carries an envelope through the queue; run does nothing, because drainQueue detects this
     * type and hands update to a handler from processorsByClass.
     */
    class UpdateRunnable(val update: Messages.Envelope) : Runnable {
        override fun run() {
        }
    }

    /**
     * Orders member updates by ascending chat version, using extractChatVersion; boxes with no
     * version get Int.MIN_VALUE and sort first.
     */
    class UpdateComparator : Comparator<Messages.AbstractFullBox> {
        override fun compare(o1: Messages.AbstractFullBox, o2: Messages.AbstractFullBox): Int {
            return compareValues(extractChatVersion(o1), extractChatVersion(o2))
        }
    }

    /**
     * Builds the new ChatMembers for one chat from the stored value and that chat's updates, which
     * applyUpdates sorts by version first. Each update applies only if its version is greater than
     * the running version, so a replayed or out-of-date update changes nothing.
     */
    class MembersUpdater(private val chatId: Long, private val updates: List<Messages.AbstractFullBox>) : (ChatMembers?) -> ChatMembers {
        override fun invoke(entry: ChatMembers?): ChatMembers {
            // With no stored value it starts from an empty ChatMembers for chatId; entries begins
            // as a mutable copy of the stored entries, or empty.
            var chatMembers = entry ?: ChatMembers(chatId, 0, emptyList(), -1)
            var entries = entry?.entries?.toMutableList() ?: mutableListOf()
            this.updates.forEach { bd: Messages.AbstractFullBox ->
                when (bd) {
                    is Messages.UpdateChatParticipants -> {
                        bd.participants.toChatMembers()?.let {
                            // A full participants snapshot replaces owner, members, version and
                            // entries at once, but only when newer; a snapshot that cannot be
                            // converted is ignored.
                            if (it.version > chatMembers.version) {
                                chatMembers = chatMembers.copy(ownerUid = it.ownerUid, members = it.members, version = it.version)
                                entries = it.entries.toMutableList()
                            }
                        }
                    }

                    is Messages.UpdateChatParticipantAdd -> {
                        // For an add, size is the version and end is the user id; for example,
                        // version 5 against a running version of 4 adds the user and raises the
                        // version to 5.
                        if (bd.size > chatMembers.version) {
                            // A user already in entries is not added again, and in that case the
                            // version is not raised either.
                            if (!entries.any { it.userId == bd.end }) {
                                chatMembers = chatMembers.copy(version = bd.size)
                                entries.add(ChatMembers.CallEntry(bd.end, bd.stamp, 0))
                            }
                        }
                    }

                    is Messages.UpdateChatParticipantDelete -> {
                        // For a delete, end is the version; when it is newer, every entry whose
                        // userId matches the delete's userId is removed.
                        if (bd.end > chatMembers.version) {
                            chatMembers = chatMembers.copy(version = bd.end)
                            entries.removeAll(ParticipantMatcher(bd)::matchesUser)
                        }
                    }
                }
            }
            // entries, which holds all the adds and deletes, is written into members of the
            // result.
            return chatMembers.copy(members = entries)
        }

        /**
         * Removal predicate for deletes; it is only built inside the UpdateChatParticipantDelete
         * branch, so the cast in matchesUser holds.
         */
        class ParticipantMatcher(private val bd: Messages.AbstractFullBox) : (ChatMembers.CallEntry) -> Boolean {
            override fun invoke(p1: ChatMembers.CallEntry): Boolean {
                return matchesUser(p1)
            }

            fun matchesUser(it: ChatMembers.CallEntry): Boolean {
                return it.userId == (bd as Messages.UpdateChatParticipantDelete).userId
            }
        }
    }

    /**
     * Handles queued tasks in turn until the queue is empty or a gap stops it. Each task is
     * skipped if already handled, run if it is the next point, or, if it is ahead of the next
     * point, it makes the manager fetch a difference. After a task runs, its end entry is
     * dispatched as the new current timeline, and the method calls itself for the next task. It
     * must not run on the main thread; throwIfMainThread is called first.
     */
    @SuppressLint("BinaryOperationInTimber")
    private fun drainQueue() {
        MessengerUtils.throwIfMainThread("Cannot process updates in main thread")
        if (updateQueue.isEmpty()) {
            Timber.d("No updates to handle")
            return
        }
        val task = updateQueue.poll()
        val startTimeline = task.startTimeline
        val endTimeline = task.endTimeline
        // A point already reached is dropped without running, and draining goes on with the next
        // task.
        if (this.timelineManager.shouldBeSkipped(startTimeline)) {
            Timber.d("Already handled update ${this.timelineManager.timelinePoint(startTimeline)}")
            drainQueue()
            return
        }
        // A task that is not the next point means updates were missed: the queue is cleared and a
        // difference is requested, and nothing else runs until the caller posts again.
        if (!this.timelineManager.isNext(startTimeline)) {
            val currentTimeline = this.timelineManager.currentTimeline()
            Timber.e("Not a sequent transition from [${currentTimeline.tag}:${currentTimeline.counter}] -> [${startTimeline.tag}:${startTimeline.counter}]")
            this.updateQueue.clear()
            this.timelineManager.handleNextTimelineDifference(true)
            return
        } else if (task.task !is UpdateRunnable) {
            task.task.run()
        } else {
            val updates = (task.task as UpdateRunnable).update
            // If no handler is registered for the exact class, the update is only logged, yet its
            // end timeline is still dispatched below.
            val updateHandler = this.processorsByClass[updates.javaClass]
            Timber.d("Handling [updates]=" + updates.javaClass.getSimpleName() + " with handler " + updateHandler?.javaClass?.simpleName)
            updateHandler?.handleBigUpdates(updates)
        }
        // The timeline advances only after the task has run, so updates without a timeline entry
        // leave the current point unchanged.
        if (endTimeline != this.emptyTimeline) {
            this.timelineManager.dispatchTimelineUpdated(endTimeline)
        }
        // One recursive call for each task handled.
        drainQueue()
    }

    /**
     * End entry of an envelope: the same field as the start entry for every type except CatalogQ,
     * which ends at secondaryConfig. Unlisted types get emptyTimeline, and each cast throws
     * ClassCastException if the field holds some other type.
     */
    private fun getEndTimeline(pe: Messages.Envelope): Messages.ExtendedEntry {
        return when (pe) {
            is Messages.Catalog2 -> pe.config as Messages.ExtendedEntry
            is Messages.CompactHeader -> pe.config as Messages.ExtendedEntry
            is Messages.CatalogQ -> pe.secondaryConfig as Messages.ExtendedEntry
            is Messages.FlagHeader -> pe.config as Messages.ExtendedEntry
            is Messages.RecordBlock -> pe.index as Messages.ExtendedEntry
            is Messages.Query -> pe.index as Messages.ExtendedEntry
            else -> this.emptyTimeline
        }
    }

    /**
     * Start entry of an envelope, checked by shouldBeSkipped and isNext; CatalogQ starts at
     * primaryConfig, and unlisted types get emptyTimeline.
     */
    private fun getStartTimeline(pe: Messages.Envelope): Messages.ExtendedEntry {
        return when (pe) {
            is Messages.Catalog2 -> pe.config as Messages.ExtendedEntry
            is Messages.CompactHeader -> pe.config as Messages.ExtendedEntry
            is Messages.CatalogQ -> pe.primaryConfig as Messages.ExtendedEntry
            is Messages.FlagHeader -> pe.config as Messages.ExtendedEntry
            is Messages.RecordBlock -> pe.index as Messages.ExtendedEntry
            is Messages.Query -> pe.index as Messages.ExtendedEntry
            else -> this.emptyTimeline
        }
    }

    /**
     * Returns true only when the task was queued. UpdatesTooLong and points already handled are
     * refused with false; draining itself happens when the queue calls startConsuming.
     */
    private fun addToQueue(task: UpdateTask): Boolean {
        MessengerUtils.throwIfMainThread("Cannot process updates in main thread")
        val startTimeline = task.startTimeline
        Timber.d("received-update with timeline-point=${this.timelineManager.timelinePoint(startTimeline)}, current=${this.timelineManager.timelinePoint()}")
        val runnable = task.task
        // UpdatesTooLong is never queued: it starts a forced difference fetch at once.
        if (runnable is UpdateRunnable && ((runnable).update is Messages.UpdatesTooLong)) {
            this.timelineManager.handleNextTimelineDifference(true)
            return false
        }
        if (this.timelineManager.shouldBeSkipped(startTimeline)) {
            val current = this.timelineManager.timelinePoint()
            val currentSequence = this.timelineManager.timelinePoint(startTimeline)
            // The point is logged with its quotient and remainder by 16, for example 35 is logged
            // as [35, 2, 3].
            Timber.e("Already handled update [${currentSequence}, ${currentSequence / 16}, ${currentSequence % 16}]")
            current.compareTo(currentSequence)
            return false
        }
        // Additions are made under the queue's monitor.
        synchronized(this.updateQueue) {
            Timber.d("timeline-point=${this.timelineManager.timelinePoint(startTimeline)} added to queue")
            this.updateQueue.add(task)
        }
        return true
    }


    /**
     * Entry point for incoming envelopes; the return value tells whether the update was accepted,
     * either handled directly or queued.
     */
    fun post(updates: Messages.Envelope): Boolean {
        // UserInteraction has no timeline entry, so it is handled here at once and never queued or
        // ordered.
        if (updates is Messages.UserInteraction) {
            //handle separately
            val remoteTimestamp = GapApplication.getDataCenterConnection().approximateRemoteTimestamp
            Timber.d("Handling UserInteraction ${remoteTimestamp - updates.timestamp.toDouble()}s, updates: ${updates.update}")
            // UserEventsHandler gets the inner update first, and PhoneCallUpdatesHandler only if
            // the first returns false; both receive empty maps and an empty set.
            var handled = of(UserEventsHandler::class.java).handleSingleUpdate(updates.update, emptyMap(), emptyMap(), HashSet())
            if (handled) return true
            handled =
                of(PhoneCallUpdatesHandler::class.java).handleSingleUpdate(updates.update, emptyMap(), emptyMap(), HashSet())
            if (handled) return true

            Timber.e("Cannot handle ivAttachment updates ${updates.update.javaClass.simpleName}")
            return false
        }
        // Other envelopes are queued with both timeline ends; the result of addToQueue is
        // returned, so a refused or stale update gives false.
        return addToQueue(UpdateTask(getStartTimeline(updates), getEndTimeline(updates), UpdateRunnable(updates)))
    }

    /**
     * Same lookup as of.
     */
    fun <Processor : UpdateHandler<*>> getProcessor(c: Class<Processor>): Processor = of(c)

    /**
     * Finds the registered handler whose runtime class equals c exactly; a superclass or interface
     * finds nothing and throws IllegalArgumentException.
     */
    fun <Processor : UpdateHandler<*>> of(c: Class<Processor>): Processor {
        return (this.liveCenter.values.find { it.javaClass == c }?:throw IllegalArgumentException("${c.simpleName} class not found") ) as Processor
    }

    //    Apply updates
    fun applyUpdates(diffs: TimelineManager.Diffs) {
        // Merges one batch of differences. Users and chats are saved at once; each other update is
        // sorted into per-kind collections or sent straight to the call manager or
        // NotificationCenter; everything collected is then written in one applyTransaction call.
        Timber.i("Applying updates ${diffs}")
        // Messages to insert or update: new messages from the diff, new messages from updates, and
        // messages made locally for system events.
        val mAddOrUpdate = mutableListOf<Message2>()
        // Deleted message ids per peer, passed to the transaction as peersUserId.
        val map = HashMap<TargetPeer, ArrayList<Long>>()
        val map2 = HashMap<TargetPeer, HashSet<Long>>()
        val map3 = HashMap<Long, TargetPeer>()
        val map4 = HashMap<Long, Dialog2>()
        // Member updates are gathered here and applied per chat after the loop, so they can be
        // sorted by version first.
        val chatMembers = ArrayList<Messages.AbstractFullBox>()
        // States passed to the transaction as addOrUpdateStates: edits, content changes and
        // TagCounterBox entries.
        val oldUserStates = mutableListOf<PeerMessage>()
        // Peers from UpdatePeerNotification, passed as sentCallNotificationSentState.
        val c = HashSet<TargetPeer>()

        // Highest read counter per peer; several read updates for the same peer collapse into one
        // value for the transaction.
        val maxIncomingReadIds = HashMap<TargetPeer, Long>()
        val maxOutgoingReadIds = HashMap<TargetPeer, Long>()

        // Users are saved before the loop, so the getUser lookups below can find users that arrive
        // in the same batch; entries that cannot be converted are dropped.
        UserViewModel.saveUsersFromUpdates(diffs.users.mapNotNull { it.toUser() })
        mAddOrUpdate.addAll(diffs.newMessages)
        MessagesStorage.get().saveChats(diffs.chats.mapNotNull { it.toChat() })
        // Dialogs are keyed by peer id and passed to the transaction as addOrUpdateName.
        diffs.chats.mapNotNull { it.toDialog() }.forEach {
            map4[it.peer.id] = it
        }
        // Each update is handled in list order; unlisted types fall into the empty else branch.
        diffs.otherUpdates.forEach { bd ->
            when (bd) {
                is Messages.UpdateNewMessage -> bd.message.toMessage()?.let {
                    Timber.i("New Message = ${bd.message.javaClass.simpleName} message = ${it}")
                    mAddOrUpdate.add(it)
                } // add to database

                is Messages.TagCounterBox -> {
                    // The stored message with id counter is looked up; if there is none, nothing
                    // is posted or recorded. Otherwise observers of the peer's TypingPath receive
                    // the old mid and kindValue as the new mid, and a MessagePeer state is
                    // recorded.
                    val messagesStorage = MessagesStorage.get()
                    messagesStorage.getMessage(bd.counter)?.also { message ->
                        val peer = MessagePeer(bd.kindValue, message.peer, message.mid)
                        NotificationCenter.post(hashMapOf(
                            "previousMid" to message.mid,
                            "mid" to bd.kindValue.toLong()
                        ), NotificationCenter.NotificationPath.TypingPath(message.peer))
                        oldUserStates.add(peer)
                    }
                }

                is Messages.UpdateEditMessage -> bd.message.toMessage()?.let {
                    it.apply {
                        // The edited message is posted to the peer's UpdateMessagePath before
                        // storage is written, and a PeerMessage keyed by counter is recorded for
                        // the transaction.
                        val peerMessage = PeerMessage(this, bd.counter, true)

                        NotificationCenter.post(this, NotificationCenter.NotificationPath.UpdateMessagePath(peer))

                        oldUserStates.add(peerMessage)
                    }
                } // update message then inform the observers that message has been updated

                is Messages.UpdateReadInbox -> {
                    val peer = bd.peer.toTargetPeer()
                    val largestExistingMid = maxIncomingReadIds[peer] ?: 0L
                    // Only the largest counter is kept; for example counters 10 then 7 for one
                    // peer leave 10, and an unseen peer starts at 0.
                    maxIncomingReadIds[peer] = max(largestExistingMid, bd.counter)
                }

                is Messages.UpdateReadOutbox -> {
                    val peer = bd.peer.toTargetPeer()
                    val largestExistingMid = maxOutgoingReadIds[peer] ?: 0L
                    maxOutgoingReadIds[peer] = max(largestExistingMid, bd.counter)
                }


                is Messages.UpdateDeleteMessages -> {
                    val peer = bd.peer.toTargetPeer()
                    // A peer's list is created on first use and put back, so deletes for the same
                    // peer in one batch collect into a single list.
                    map.getOrElse(peer) { arrayListOf() }.apply {
                        addAll(bd.messages.map { it.toLong() })
                        map[peer] = this
                    }
                }
                is Messages.UpdateMessageContent -> {
                    // Content changes are recorded as a state keyed by the message's own id.
                    bd.message.toMessage()?.also { msg ->
                        oldUserStates.add(PeerMessage(msg, msg.id, true))
                    }
                }

                is Messages.UpdateChatParticipants, is Messages.UpdateChatParticipantAdd, is Messages.UpdateChatParticipantDelete -> {
                    // Only collected here; they are grouped and applied after the loop.
                    chatMembers.add(bd)
                } // chat member additions or removals

                is Messages.UpdateUserStatus -> {
                    // blockingGet waits for the stored user; if it yields null the status update
                    // is dropped.
                    val uEntry = MessagesStorage.get().getUser(bd.stamp).blockingGet()
                    uEntry?.apply {
                        val user = bd.status.run {
                            // An online user stores expires, an offline user stores wasOnline, and
                            // the vaguer statuses store -1, -2 and -3; any other status leaves the
                            // user unchanged.
                            return@run when (this) {
                                is Messages.UserStatusOnline -> uEntry.copy(lastSeen = expires)
                                is Messages.UserStatusOffline -> uEntry.copy(lastSeen = wasOnline)
                                is Messages.UserStatusRecently -> uEntry.copy(lastSeen = -1)
                                is Messages.UserStatusLastWeek -> uEntry.copy(lastSeen = -2)
                                is Messages.UserStatusLastMonth -> uEntry.copy(lastSeen = -3)
                                else -> uEntry
                            }
                        }
                        UserViewModel.saveUsersFromUpdates(listOf(user))

                        // A lastSeen later than the estimated server time, as an online expiry is,
                        // gets an expiration scheduled; for example expires 1000 with server time
                        // 990 is scheduled, while the negative markers never are.
                        if (user.lastSeen > GapApplication.getDataCenterConnection().approximateRemoteTimestamp) {
                            GapApplication.getDataCenterConnection().of(UserViewModel::class.java).scheduleUserLastSeenExpiration(user)
                        }
                    }
                }

                is Messages.UpdateUserName -> {
                    // Name fields are replaced only when the user is already stored.
                    val uEntry = MessagesStorage.get().getUser(bd.stamp).blockingGet()
                    uEntry?.apply {
                        val user = uEntry.copy(firstName = bd.firstName, lastName = bd.lastName, username = bd.username)
                        UserViewModel.saveUsersFromUpdates(listOf(user))
                    }
                }

                is Messages.UpdateUserPhoto -> {
                    // The user's small and large photo files are both taken from the same photo.
                    val uEntry = MessagesStorage.get().getUser(bd.inner).blockingGet()
                    uEntry?.apply {
                        val user = uEntry.copy(photo = bd.photo.toPhotoFile(), photoLarge = bd.photo.toBigPhotoFile())
                        UserViewModel.saveUsersFromUpdates(listOf(user))
                    }
                }
                is Messages.UpdateContactRegistered -> {
                    // Builds a local message from the new user, whose peer is the user id with 0
                    // as the second TargetPeer value, dated with the update's tag, so it is saved
                    // with the other messages.
                    val createdOn = MessengerUtils.newRandomId(true)
                    val message = createdOn.let { mid ->
                        Message2(
                            id = mid,
                            peer = TargetPeer(bd.stamp, 0),
                            flag = MessagesHelper.setInitialMessageFlags(false, true),
                            fromId = bd.stamp,
                            toId = GapApplication.getDataCenterConnection().of(UserViewModel::class.java).currentUserId,
                            date = bd.tag,
                            message = "Contact joined, say \"Hi\"",
                            deliveryState = MessageDeliveryState.DELIVERED,
                        )
                    }
                    // The server made the joined user a contact: stored as one, the refreshed list shows it.
                    MessagesStorage.get().saveContactIds(listOf(bd.stamp))
                    GapApplication.getDataCenterConnection().of(ContactsViewModel::class.java).scheduleContactSynchronization()
                    mAddOrUpdate.add(message)
                }

                is Messages.UpdateContactLink -> {

                }

                is Messages.UpdateNewSession -> {
                    val serviceUser = GapApplication.getDataCenterConnection().of(UserViewModel::class.java).serviceUser

                    // The session notice is shown as a message from the service user, dated with
                    // the estimated server time truncated to Int.
                    val createdOn = MessengerUtils.newRandomId(true)
                    val message = createdOn?.let { mid ->
                        Message2(
                            id = mid,
                            peer = TargetPeer.ofUser(serviceUser.id),
                            flag = 0,
                            fromId = serviceUser.id,
                            toId = GapApplication.getDataCenterConnection().of(UserViewModel::class.java).currentUserId,
                            date = GapApplication.getDataCenterConnection().approximateRemoteTimestamp.toInt(),
                            message = "New session registered",
                            deliveryState = MessageDeliveryState.DELIVERED,
                        )
                    }
                    // If newRandomId gives null, no message is added.
                    if (message != null) {
                        val it = mutableListOf<Message2>()
                        it.add(message)
                        mAddOrUpdate.addAll(it)
                    }
                }

                is Messages.UpdateSessionChanged -> {

                }

                is Messages.UpdateServiceNotification -> {
                    val serviceUser = GapApplication.getDataCenterConnection().of(UserViewModel::class.java).serviceUser

                    // Same as the session notice, except the text and attachments come from the
                    // notification.
                    val createdOn = MessengerUtils.newRandomId(true)
                    val message = createdOn?.let { mid ->
                        Message2(
                            id = mid,
                            peer = TargetPeer.ofUser(serviceUser.id),
                            flag = 0,
                            fromId = serviceUser.id,
                            toId = GapApplication.getDataCenterConnection().of(UserViewModel::class.java).currentUserId,
                            date = GapApplication.getDataCenterConnection().approximateRemoteTimestamp.toInt(),
                            message = bd.text,
                            attachments = bd.media.toAttachments(),
                            deliveryState = MessageDeliveryState.DELIVERED,
                        )
                    }
                    if (message != null) {
                        val it = mutableListOf<Message2>()
                        it.add(message)
                        mAddOrUpdate.addAll(it)
                    }
                }

                is Messages.UpdatePeerNotification -> {
                    // Only collected; the transaction receives the set of peers.
                    c.add(bd.peer.toTargetPeer())
                }

                is Messages.UpdatePhoneCall -> {
                    // Call updates do not enter the transaction: each known phone call kind
                    // becomes a call manager event, and other kinds are ignored.
                    val envelope = bd.phoneCall
                    when (envelope) {
                        is Messages.PhoneCallRequested -> {
                            val remoteTimestamp = GapApplication.getDataCenterConnection().approximateRemoteTimestamp.toInt()
                            val groupName = envelope.date
                            // A request is accepted only before date plus receiveTimeout; with
                            // date 100 and a timeout of 30, server time 120 is accepted and server
                            // time 140 is logged as 10 seconds late.
                            if (remoteTimestamp.toDouble() < groupName.toDouble() + CallSignals.receiveTimeout /* In seconds format */) {
                                // Members that are not CallMember, or whose user cannot be
                                // converted, are dropped; converted users are saved as a side
                                // effect.
                                val participantData = envelope.callMembers.mapNotNull { it as? Messages.CallMember }.mapNotNull {
                                    val userEntry = it.member
                                    val user = userEntry.toUser()
                                    return@mapNotNull user?.let { user ->
                                        UserViewModel.saveUsersFromUpdates(listOf(user))
                                        CallParticipantData(user.id, it.joinedAt, it.flags, CallSignals.factory.toCallState(it.state, user.id, false))
                                    }
                                }

                                // Only WebRtcProtocol requests create an event; requests with any
                                // other protocol are passed over without an event.
                                if (envelope.protocol is Messages.WebRtcProtocol) {
                                    val webRtcProtocol = envelope.protocol as? Messages.WebRtcProtocol ?: return
                                    val data = CallConnectionDescription(
                                        1L,
                                        webRtcProtocol.version,
                                        webRtcProtocol.ice.mapNotNull {
                                            // Each ICE entry becomes a STUN, TURN or authenticated
                                            // TURN server; other entry types are dropped.
                                            when (it) {
                                                is Messages.IceStun -> CallConnection.Server.Stun(it.stun)
                                                is Messages.IceTurn -> CallConnection.Server.Turn(it.turn)
                                                is Messages.IceTurnAuth -> CallConnection.Server.TurnAuth(it.turn, it.login, it.password)
                                                else -> null
                                            }
                                        }
                                    ).let {
                                        CallConnection(it, emptyList())
                                    }

                                    // The event carries the call's id, accessHash, version and
                                    // date with the connection data and participants built above.
                                    val event = CallGroupRequestedEvent(envelope.id,
                                        envelope.accessHash,
                                        envelope.version,
                                        envelope.date,
                                        envelope.adminId,
                                        data,
                                        participantData
                                    )
                                    GapApplication.getDataCenterConnection().getCallManager().onEvent(event)
                                }
                            } else {
                                // Logs how long ago the request deadline passed.
                                val exceedTime = GapApplication.getDataCenterConnection().approximateRemoteTimestamp.toInt() - (groupName.toDouble() + CallSignals.receiveTimeout)
                                Timber.e("Call receive timeout reached: $exceedTime seconds ago")
                            }
                        }
                        is Messages.PhoneCallDiscarded -> {
                            // The reason is mapped with CallDiscardReasonAdapter; the last two
                            // arguments are the fixed values true and null.
                            val event = CallGroupDiscardedEvent(
                                envelope.id,
                                envelope.accessHash,
                                envelope.version,
                                envelope.date,
                                envelope.callParticipants,
                                CallDiscardReasonAdapter.Companion.toDomain(envelope.reason),
                                true,
                                null
                            )
                            GapApplication.getDataCenterConnection().getCallManager().onEvent(event)
                        }

                        is Messages.PhoneCallReceived -> {
                            // The single participantId is wrapped in a list for the event.
                            val event = CallGroupReceiveEvent(
                                envelope.id,
                                envelope.accessHash,
                                envelope.version,
                                envelope.date,
                                listOf(
                                    envelope.participantId
                                )
                            )
                            GapApplication.getDataCenterConnection().getCallManager().onEvent(event)
                        }
                        is Messages.PhoneCallConfirmed -> {
                            // Confirmation carries one participant id.
                            val event = CallGroupConfirmEvent(
                                envelope.id,
                                envelope.accessHash,
                                envelope.version,
                                envelope.date,
                                envelope.participantId
                            )
                            GapApplication.getDataCenterConnection().getCallManager().onEvent(event)
                        }

                        is Messages.PhoneCallJoined -> {
                            // Joined participants are converted to users and saved before the
                            // event, which carries only their ids.
                            val serverParticipants = envelope.callParticipants.mapNotNull { userEntry -> userEntry.toUser() }
                            UserViewModel.saveUsersFromUpdates(serverParticipants)

                            val event = CallGroupJoinEvent(
                                envelope.id,
                                envelope.accessHash,
                                envelope.version,
                                envelope.date,
                                serverParticipants.map { it.id },
                                envelope.initiatorId
                            )
                            GapApplication.getDataCenterConnection().getCallManager().onEvent(event)
                        }

                        is Messages.PhoneCallSignaling -> {
                            // A handshake that can't be mapped is skipped; the rest of the batch
                            // is still applied.
                            val participantStates = CallDataAdapter.fromApi(envelope.data) ?: return@forEach

                            val event = CallGroupHandshakeReceiveEvent(
                                envelope.id,
                                envelope.accessHash,
                                envelope.version,
                                envelope.date,
                                participantStates,
                                envelope.senderId
                            )
                            GapApplication.getDataCenterConnection().getCallManager().onEvent(event)
                        }
                    }
                }

                else -> {

                }
            }
        }

        mAddOrUpdate.forEach { // addOrUpdate messages to message map
            val peer = it.peer
            val messageIds = map2[peer] ?: HashSet()
            messageIds.add(it.id)
            map2[peer] = messageIds
            map3[it.id] = it.peer
        }

        if (chatMembers.isNotEmpty()) {
            // Updates are grouped by chat id; a snapshot that cannot be converted gets -1 and is
            // removed by filterKeys.
            chatMembers.groupBy { bd ->
                when (bd) {
                    is Messages.UpdateChatParticipants -> bd.participants.toChatMembers()?.chatId ?: -1L

                    is Messages.UpdateChatParticipantAdd -> bd.start

                    is Messages.UpdateChatParticipantDelete -> bd.start

                    else -> -1L
                }
            }.filterKeys { it >= 0 }.forEach { (chatId, updates) ->
                val membersStorage = MessagesStorage.get()
                // Sorting by version matters because MembersUpdater only applies newer versions:
                // from version 3, a delete at 4 and an add at 5 both apply in sorted order, but if
                // the add came first the delete would be refused.
                membersStorage.updateChatMembers(chatId, MembersUpdater(chatId, updates.sortedWith(UpdateComparator()))).subscribeSafely()
            }
        }

        // Read maxima are logged only when there are any.
        if (maxIncomingReadIds.isNotEmpty() || maxOutgoingReadIds.isNotEmpty()) {
            Timber.d("ApplyUpdates: maxIncomingReadIds: $maxIncomingReadIds")
            Timber.d("ApplyUpdates: maxOutgoingReadIds: $maxOutgoingReadIds")
        }

        Timber.i("transactionAddMessages=${mAddOrUpdate.map { it }}")
        // One transaction writes every message, delete, state, dialog, read mark and peer gathered
        // above; readIncoming is true and silent is false.
        MessagesStorage.get().applyTransaction(
            addOrUpdate = mAddOrUpdate,
            readIncoming = true,
            peersUserId = map as HashMap<TargetPeer, List<Long>>,
            addOrUpdateStates = oldUserStates,
            addOrUpdateName = map4,
            maxIncomingReadIds = maxIncomingReadIds,
            maxOutgoingReadIds = maxOutgoingReadIds,
            sentCallNotificationSentState = c,
            silent = false,
        )
    }

    /**
     * Key function given to updateQueue: the timeline point of the task's start entry.
     */
    private fun getStartTimelinePointOfUpdateOf(task: UpdateTask): Long {
        return this.timelineManager.timelinePoint(task.startTimeline)
    }

    /**
     * Version used for ordering: size for adds, end for deletes, and the snapshot's converted
     * version; anything else gives Int.MIN_VALUE.
     */
    private fun extractChatVersion(bd: Messages.AbstractFullBox): Int {
        return when (bd) {
            is Messages.UpdateChatParticipantAdd -> bd.size
            is Messages.UpdateChatParticipantDelete -> bd.end
            is Messages.UpdateChatParticipants -> bd.participants.toChatMembers()?.version ?: Int.MIN_VALUE
            else -> Int.MIN_VALUE
        }
    }
}
