package uz.gap.messenger.dataLayer

import androidx.paging.DataSource
import androidx.room.Room
import androidx.room.RoomDatabase
import io.reactivex.Maybe
import io.reactivex.Single
import uz.gap.messenger.GapApplication
import uz.gap.messenger.connection.updates.NotificationCenter
import uz.gap.messenger.connection.updates.NotificationCenter.NotificationPath
import uz.gap.messenger.dataLayer.MediaMessage.MediaType
import uz.gap.messenger.dataLayer.converters.MediaConverters
import uz.gap.messenger.ext.ByteConverters
import java.util.concurrent.Callable

/**
 * The app's message store (Room, schema version 2; MessagesStorage_Impl is the generated part).
 * It keeps users, contacts, dialogs, messages and their shared media, chats and their members, and
 * key/value properties. Writes of messages and dialogs tell NotificationCenter's observers about
 * the changed conversations and messages, unless the caller asks for silence.
 */
abstract class MessagesStorage : RoomDatabase() {

    protected abstract val userDao: AbstractUserDao
    protected abstract val dialogDao: BaseDialogStorage
    protected abstract val contactDao: ContactDao
    protected abstract val mediaDao: MessageStorageBase
    protected abstract val chatDao: ChatDao
    protected abstract val messageDao: MessageStorageBase2
    protected abstract val serviceDao: ServiceStorageBase

    /* users and contacts */

    /** Empty when the user is not stored. */
    fun getUser(id: Long): Maybe<User> = Maybe.fromCallable { userDao.findById(id) }

    fun getUserById(id: Long): Maybe<User> = getUser(id)

    /** Stores or replaces the user; with [notify] the UsersPath observers get it. */
    @JvmOverloads
    fun saveUser(user: User, notify: Boolean = true) {
        userDao.insert(user)
        if (notify) NotificationCenter.post(listOf(user), NotificationPath.UsersPath())
    }

    /** The stored users that are contacts. */
    fun getContacts(): Single<List<User>> = contactDao.getContacts()

    fun getContactIds(): Single<List<Long>> = contactDao.getContactIds()

    /** Adds these users to the contacts; contact lists arrive in parts, so none is removed. */
    fun saveContactIds(ids: List<Long>) = contactDao.insertAll(ids.map { Contact(it) })

    /* key/value properties */

    /** Empty when nothing is stored under [key]. */
    fun getProperty(key: String): Maybe<PersistentProperty> = Maybe.fromCallable { serviceDao.getService(key) }

    fun findProperty(key: String): Maybe<PersistentProperty> = getProperty(key)

    fun saveProperty(property: PersistentProperty) {
        serviceDao.insertService(property)
    }

    /** The last timeline point the updates were applied up to, -1 when none was saved. */
    fun lastPoint(): Long =
        serviceDao.getService(LAST_POINT)?.value?.let { ByteConverters.toLong(it) } ?: -1L

    fun saveLastPoint(point: Long) = saveProperty(PersistentProperty(LAST_POINT, ByteConverters.toBytes(point)))

    /* shared media */

    /** The media of one kind in a dialog, newest first. */
    fun getMediaMessagesFactory(type: MediaType, peerType: Int, peerId: Long): DataSource.Factory<Int, MediaMessage> =
        mediaDao.createFactoryByTypeAndPeer(type, peerType, peerId)

    fun saveMediaMessages(messages: List<MediaMessage>) = runInTransaction { messages.forEach { mediaDao.insert(it) } }

    /* messages */

    fun getMessage(id: Long): Message2? = messageDao.getMessage(id)

    /** A history page of [peer]: up to [limit] stored messages dated before [beforeDate], newest first. */
    fun getMessages(peer: TargetPeer, beforeDate: Int, limit: Int): Single<List<Message2>> = messageDao.messagesBefore(peer, beforeDate, limit)

    /** A history page of [peer]: up to [limit] stored messages before the one dated [beforeDate] with id [beforeId], newest first. */
    fun getMessages(peer: TargetPeer, beforeDate: Int, beforeId: Long, limit: Int): Single<List<Message2>> =
        messageDao.messagesBefore(peer, beforeDate, beforeId, limit)

    /** Empty when no message has this id. */
    fun findMessage(id: Int): Maybe<Message2> = Maybe.fromCallable { messageDao.getMessage(id.toLong()) }

    /**
     * Stores [messages] (and their media entries) with the [dialogs] they came with, as given.
     * With [notify] the observers of the conversations and messages hear of them.
     */
    fun saveMessages(messages: List<Message2>, notify: Boolean, dialogs: Map<TargetPeer, Dialog2> = emptyMap()) {
        val changes = Changes()
        runInTransaction {
            messages.forEach { changes.addMessage(store(it)) }
            dialogs.values.forEach { changes.dialogs[it.peer] = it }
            changes.write()
        }
        if (notify) changes.post()
    }

    /**
     * Applies one batch of updates in a single transaction: new or changed messages
     * ([addOrUpdate]; with [readIncoming] their dialogs recount the unread ones), messages deleted per
     * peer ([peersUserId]), edits and server ids of delivered messages ([addOrUpdateStates]), chat
     * dialogs ([addOrUpdateName]), read marks in both directions and peers whose conversation
     * should be shown again ([sentCallNotificationSentState]). Unless [silent], the observers of
     * every changed conversation and of the new messages are told afterwards.
     */
    fun applyTransaction(
        addOrUpdate: List<Message2>,
        readIncoming: Boolean,
        peersUserId: Map<TargetPeer, List<Long>>,
        addOrUpdateStates: List<PeerMessage>,
        addOrUpdateName: Map<Long, Dialog2>,
        maxIncomingReadIds: Map<TargetPeer, Long>,
        maxOutgoingReadIds: Map<TargetPeer, Long>,
        sentCallNotificationSentState: Set<TargetPeer>,
        silent: Boolean
    ) {
        val changes = Changes()
        runInTransaction {
            mergeDialogs(addOrUpdateName.values, changes)
            addOrUpdate.forEach { putMessage(it, readIncoming, changes) }
            addOrUpdateStates.forEach { applyState(it, changes) }
            peersUserId.forEach { (peer, ids) -> deleteMessages(peer, ids, changes) }
            maxIncomingReadIds.forEach { (peer, readId) ->
                messageDao.markIncomingRead(peer, readId)
                changes.stored(peer)?.let {
                    changes.dialogs[peer] = it.copy(lastInboxReadId = maxOf(it.lastInboxReadId, readId.toInt()),
                        unreadCount = messageDao.unreadCount(peer))
                }
            }
            maxOutgoingReadIds.forEach { (peer, readId) ->
                changes.stored(peer)?.let {
                    changes.dialogs[peer] = it.copy(lastOutboxReadId = maxOf(it.lastOutboxReadId, readId.toInt()))
                }
            }
            sentCallNotificationSentState.forEach { peer -> changes.stored(peer)?.let { changes.dialogs[peer] = it } }
            changes.write()
        }
        if (!silent) changes.post()
    }

    private fun store(message: Message2): Message2 {
        messageDao.insertMessage(message)
        MediaMessage.of(message)?.let { mediaDao.insert(it) }
        return message
    }

    /** Stores the message and makes it the dialog's last message when it is the newest. */
    private fun putMessage(message: Message2, countUnread: Boolean, changes: Changes) {
        changes.addMessage(store(message))
        var dialog = changes.stored(message.peer) ?: Dialog2(message.peer)
        if (message.date >= dialog.date || message.id == dialog.id) dialog = dialog.withLastMessage(message)
        if (countUnread) dialog = dialog.copy(unreadCount = messageDao.unreadCount(message.peer))
        changes.dialogs[message.peer] = dialog
    }

    private fun applyState(state: PeerMessage, changes: Changes) {
        if (state is MessagePeer) {
            val pending = messageDao.getMessage(state.oldId) ?: return
            messageDao.deleteById(state.oldId)
            mediaDao.deleteById(state.oldId)
            // The server's copy, stored just before from the same updates, brings the uploaded files.
            val delivered = messageDao.getMessage(state.newId.toLong())
            val sent = store(pending.copy(id = state.newId.toLong(), deliveryState = MessageDeliveryState.DELIVERED, attachments = delivered?.attachments ?: pending.attachments))
            changes.addMessage(sent)
            changes.stored(state.peer)?.takeIf { it.id == state.oldId }?.let { changes.dialogs[state.peer] = it.withLastMessage(sent) }
            return
        }
        val message = state.message ?: return
        if (!state.replace && messageDao.getMessage(message.id) != null) return
        changes.addMessage(store(message))
        changes.stored(message.peer)?.takeIf { it.id == message.id }?.let { changes.dialogs[message.peer] = it.withLastMessage(message) }
    }

    /** Deletes the messages; a dialog that showed one of them falls back to its newest remaining one. */
    private fun deleteMessages(peer: TargetPeer, ids: List<Long>, changes: Changes) {
        ids.forEach {
            messageDao.deleteById(it)
            mediaDao.deleteById(it)
        }
        val dialog = changes.stored(peer)?.takeIf { it.id in ids } ?: return
        changes.dialogs[peer] = messageDao.lastMessage(peer)?.let { dialog.withLastMessage(it) }
            ?: dialog.copy(id = 0, message = null, media = emptyList())
    }

    /** New dialogs are stored whole; a stored one takes only the chat's title, photos and left flag. */
    private fun mergeDialogs(dialogs: Collection<Dialog2>, changes: Changes) = dialogs.forEach { dialog ->
        changes.dialogs[dialog.peer] = changes.stored(dialog.peer)?.copy(title = dialog.title,
            profileUrlSmall = dialog.profileUrlSmall, profileUrlBig = dialog.profileUrlBig, isLeft = dialog.isLeft) ?: dialog
    }

    /** Stores chat dialogs (a stored dialog keeps its last message) and tells their observers. */
    fun saveConversations(dialogs: Map<TargetPeer, Dialog2>) {
        val changes = Changes()
        runInTransaction {
            mergeDialogs(dialogs.values, changes)
            changes.write()
        }
        changes.post()
    }

    /** A page of the stored dialogs, newest first, ready for the dialog list. */
    fun loadCachedConversations(offset: Int, count: Int): List<Conversation> =
        dialogDao.getDialogPage(offset, count).mapNotNull { dialog ->
            Conversation.create(dialog)?.apply { initializeConversationForDialogList() }
        }

    /**
     * The conversation with [peer]: its stored dialog, or an empty one. With [initialize] it is
     * loaded for the dialog list first (a chat's members, a user).
     */
    @JvmOverloads
    fun getConversation(peer: TargetPeer, initialize: Boolean = false): Maybe<Conversation> = Maybe.fromCallable {
        createConversation(dialogDao.getDialog(peer.id, peer.type) ?: Dialog2(peer)).apply {
            if (initialize) initializeConversationForDialogList()
        }
    }

    fun loadConversation(peer: TargetPeer): Single<Conversation> = getConversation(peer).toSingle()

    fun createConversation(dialog: Dialog2): Conversation =
        Conversation.create(dialog) ?: throw IllegalArgumentException("No conversation for ${dialog.peer}")

    /** The conversation of the stored dialog with the same peer, or of [dialog] when none is stored. */
    fun obtainDialog(dialog: Dialog2): Conversation =
        createConversation(dialogDao.getDialog(dialog.peer.id, dialog.peer.type) ?: dialog)

    /* chats */

    fun getChat(id: Long): Chat? = chatDao.getChat(id)

    fun saveChats(chats: Collection<Chat>) = runInTransaction { chats.forEach { chatDao.insertChat(it) } }

    fun getChatMembers(chatId: Long): ChatMembers? = chatDao.getMembers(chatId)

    /** Replaces the chat's members with what [updater] makes of the stored ones (null when none). */
    fun updateChatMembers(chatId: Long, updater: (ChatMembers?) -> ChatMembers): Single<ChatMembers> = Single.fromCallable {
        runInTransaction(Callable { updater(chatDao.getMembers(chatId)).also { chatDao.insertMembers(it) } })
    }

    fun updateParticipants(chatId: Long, updater: (ChatMembers?) -> ChatMembers): Single<ChatMembers> =
        updateChatMembers(chatId, updater)

    override fun clearAllTables() {
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            TABLES.forEach { db.execSQL("DELETE FROM `$it`") }
            setTransactionSuccessful()
        } finally {
            endTransaction()
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!db.inTransaction()) db.execSQL("VACUUM")
        }
    }

    /** The dialogs and messages one write changed, kept until they are stored and announced. */
    private inner class Changes {
        val dialogs = LinkedHashMap<TargetPeer, Dialog2>()
        val messages = LinkedHashMap<TargetPeer, MutableList<Message2>>()

        /** The dialog as this write left it so far, else as stored; null when there is none. */
        fun stored(peer: TargetPeer): Dialog2? = dialogs[peer] ?: dialogDao.getDialog(peer.id, peer.type)

        fun addMessage(message: Message2) {
            messages.getOrPut(message.peer) { ArrayList() }.add(message)
        }

        fun write() = dialogs.values.forEach { dialogDao.insert(it) }

        fun post() {
            if (dialogs.isNotEmpty())
                NotificationCenter.post(dialogs.values.mapNotNull { Conversation.create(it) }, NotificationPath.ConversationsPath())
            messages.forEach { (peer, list) -> NotificationCenter.post(list.toList(), NotificationPath.MessagesPath(peer)) }
        }
    }

    /* DAO bases; the DAO classes beside this one are their Room implementations. */

    abstract class AbstractUserDao {
        abstract fun insert(user: User): Long
        abstract fun findById(id: Long): User?
    }

    abstract class BaseDialogStorage {
        abstract fun insert(dialog: Dialog2): Long
        /** All dialogs, newest first. */
        abstract fun getDialogs(): DataSource.Factory<Int, Dialog2>
        abstract fun getDialog(id: Long, type: Int): Dialog2?
        abstract fun getDialogPage(offset: Int, count: Int): List<Dialog2>
    }

    abstract class MessageStorageBase {
        abstract fun deleteById(messageId: Long): Int
        abstract fun insert(mediaMessage: MediaMessage): Long
        abstract fun getPageByType(type: MediaType, offset: Int, size: Int): List<MediaMessage>
        abstract fun createFactoryByTypeAndPeer(type: MediaType, peerType: Int, peerId: Long): DataSource.Factory<Int, MediaMessage>
        abstract fun getById(messageId: Long): MediaMessage?
    }

    abstract class MessageStorageBase2 {
        abstract fun insertMessage(message: Message2): Long
        abstract fun deleteById(msgId: Long): Int
        abstract fun getMessage(msgId: Long): Message2?
        protected abstract fun getMaxId(peerId: Long, peerType: Int): Long?
        protected abstract fun checkMessageExists(messageId: Long): Long?
        protected abstract fun queryIdsIn(ids: String): Single<List<Int>>
        abstract fun findPreviousId(peerId: Long, peerType: Int, beforeId: Long): Long?
        protected abstract fun getMessagesBefore(peerId: Long, peerType: Int, date: Int, limit: Int): Single<List<Message2>>
        protected abstract fun getLastMessage(peerId: Long, peerType: Int): Message2?

        /** The newest stored message of [peer], or null. */
        fun lastMessage(peer: TargetPeer): Message2? = getLastMessage(peer.id, peer.type)

        /** Up to [limit] messages of [peer] dated before [date] (seconds), newest first. */
        fun messagesBefore(peer: TargetPeer, date: Int, limit: Int): Single<List<Message2>> = getMessagesBefore(peer.id, peer.type, date, limit)

        protected abstract fun getIdsBefore(peerId: Long, peerType: Int, date: Int, id: Long, limit: Int): List<Long>

        /** Up to [limit] messages of [peer] before the one dated [date] with [id], by date then id, newest first. */
        fun messagesBefore(peer: TargetPeer, date: Int, id: Long, limit: Int): Single<List<Message2>> =
            Single.fromCallable { getIdsBefore(peer.id, peer.type, date, id, limit).mapNotNull { getMessage(it) } }

        protected abstract fun countUnread(peerId: Long, peerType: Int): Int
        protected abstract fun markRead(peerId: Long, peerType: Int, maxId: Long)

        /** How many stored messages of [peer] from others are unread. */
        fun unreadCount(peer: TargetPeer): Int = countUnread(peer.id, peer.type)

        /** The stored messages of [peer] from others up to [maxId] become read. */
        fun markIncomingRead(peer: TargetPeer, maxId: Long) = markRead(peer.id, peer.type, maxId)
    }

    abstract class ServiceStorageBase {
        abstract fun insertService(property: PersistentProperty): Long
        abstract fun getService(id: String): PersistentProperty?
    }

    /** Tables `chat` and `chat_members`. */
    abstract class ChatDao {
        abstract fun insertChat(chat: Chat): Long
        abstract fun getChat(id: Long): Chat?
        abstract fun insertMembers(members: ChatMembers): Long
        abstract fun getMembers(chatId: Long): ChatMembers?
    }

    /** Table `contact`, joined with `user`. */
    abstract class ContactDao {
        abstract fun insertAll(contacts: List<Contact>)
        abstract fun getContactIds(): Single<List<Long>>
        abstract fun getContacts(): Single<List<User>>
    }

    companion object {
        private const val LAST_POINT = "timeline_last_point"
        private val TABLES = listOf("user", "dialog", "text", "chat", "chat_members", "service", "contact", "media")

        /**
         * The app-wide database, opened on first use, after the attachment parsers are registered.
         * Its content is a cache of the server's, so a schema change starts it empty. Callers read
         * it from any thread.
         */
        val instance: MessagesStorage by lazy {
            MediaConverters.Companion.registerDefaults()
            Room.databaseBuilder(GapApplication.getContext(), MessagesStorage::class.java, "messages.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build()
        }

        fun instance(): MessagesStorage = instance

        fun storage(): MessagesStorage = instance

        fun get(): MessagesStorage = instance
    }
}
