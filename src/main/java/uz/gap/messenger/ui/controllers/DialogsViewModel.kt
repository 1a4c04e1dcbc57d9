package uz.gap.messenger.ui.controllers

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import codec.frame.Messages
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap
import uz.gap.messenger.GapApplication
import uz.gap.messenger.api.SettingsRequests
import uz.gap.messenger.connection.SocketModel
import uz.gap.messenger.connection.updates.NotificationCenter
import uz.gap.messenger.connection.updates.NotificationCenter.NotificationPath
import uz.gap.messenger.dataLayer.ChatConversation
import uz.gap.messenger.dataLayer.Conversation
import uz.gap.messenger.dataLayer.Dialog2
import uz.gap.messenger.dataLayer.Message2
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.dataLayer.UserConversation
import uz.gap.messenger.ext.liveSubscription
import uz.gap.messenger.ext.subscribeKt
import uz.gap.messenger.ext.toMessage
import uz.gap.messenger.ui.conversation.ChatViewModel

class DialogsViewModel(application: Application) : SocketModel(application) {

    private val storage = MessagesStorage.instance

    private val conversations = ConcurrentHashMap<TargetPeer, Conversation>(
        30, 1f, 2
    )

    private val items = mutableListOf<Conversation>()

    private val uiConversations = ArrayList<Conversation>()

    private val mutableConversationItems = MutableLiveData<List<Conversation>>()

    var loadingItemsBelow = false
    var dialogsHistoryFullyLoaded = false

    val conversationItems: LiveData<List<Conversation>> = mutableConversationItems

    val currentTitle = MutableLiveData<String>()

    init {
        resetNotificationWatchers()
    }


    private fun resetNotificationWatchers() {
        // All three handlers are observed on the same single thread, so they run one at a time and
        // never mutate the plain items list concurrently.
        NotificationCenter.subscribeTo(NotificationPath.DialogsPath())
            .liveSubscription(this)
            .observeOn(Schedulers.single())
            .subscribeKt {
                dialogConversationsReceived(it)
            }

        NotificationCenter.subscribeTo(NotificationPath.ConversationsPath())
            .liveSubscription(this)
            .observeOn(Schedulers.single())
            .subscribeKt {
                conversationsReceived(it)
            }

        NotificationCenter.subscribeTo(NotificationPath.UsersPath())
            .liveSubscription(this)
            .observeOn(Schedulers.single())
            .subscribeKt {
                onUpdatedUsersReceived(it)
            }
        // The first load starts at offset 0 with a single page and prefers the cache.
        fetchDialogs(this, 0, true, 1)
    }

    fun reportMessagesReceived(maxId: Int) {

        SettingsRequests.fetchIdsRequest(Companion, maxId, this)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribeKt()

    }

    fun loadMoreDialogs(owner: LifecycleOwner, offset: Int, pageMultiplier: Int) {
        // Cleared when the requested page arrives.
        loadingItemsBelow = true
        fetchDialogs(owner, offset, pageMultiplier = pageMultiplier)
    }


    fun conversationsReceived(list: List<Conversation>) {

        Timber.d("Conversations received ${list.size}")
        val conversationList = ArrayList(list)

        val userId = GapApplication.instance.of(UserViewModel::class.java)
            .currentUserId

        val targets = conversationList.map { it.target }

        // Fast path: one update for the conversation already at the top replaces it in place and
        // skips the sort.
        if (conversationList.size == 1 && items.isNotEmpty()) {
            val conversation = conversationList.first()
            if (conversation.target == items.first().target) {
                conversation.initializeConversationForDialogList()
                items[0] = conversation
                // A copy is posted so that later changes to items don't alter the list observers
                // already hold.
                replaceUiConversations(ArrayList(items))
                return
            }
        }

        val targetsMap = mutableMapOf<TargetPeer, Int>()

        items.forEachIndexed { index, twin ->
            targetsMap[twin.target] = index
        }

        val conversationsToUpdate = mutableListOf<Conversation>()
        val indexedToUpdate = mutableListOf<Int>()

        // Matched entries replace their existing slot and are removed from conversationList;
        // stepping count back keeps the index on the element that shifted into the freed position.
        // Whatever remains has a new target and is appended below.
        run {
            var count = 0
            while (count < conversationList.size) {
                val conversation = conversationList[count]
                val index = targetsMap[conversation.target]
                index?.let {
                    conversation.initializeConversationForDialogList()
                    items[it] = conversation
                    conversationsToUpdate.add(conversation)
                    conversationList.removeAt(count)
                    count -= 1
                }
                ++count
            }
        }

        conversationList.forEach {
            it.initializeConversationForDialogList()
            items.add(it)
        }
        // Newest first by dialog.lastDate, so positions recorded in targetsMap are stale after
        // this line.
        if (items.size > 1) {
            items.sortWith(compareByDescending { it.dialog.lastDate })
        }
        if (conversationsToUpdate.isNotEmpty()) {
            if (items.isNotEmpty()) {
                // Indexes are looked up again after sorting because the updated conversations may
                // have moved.
                for (index in 0 until conversationsToUpdate.size) {
                    val newIndex =
                        items.indexOfFirst { it.target == conversationsToUpdate[index].target }
                    if (newIndex >= 0) {
                        indexedToUpdate.add(newIndex)
                    }
                }
            }

        }

        val targetSet = items.map { it.target }
        if (targetSet == targets) {

            val mutableMap = mutableMapOf<Pair<TargetPeer, Conversation>, Conversation>()

            items.forEach {
                mutableMap[it.target to it] = it
            }

            if (targetSet.isEmpty()) {
                replaceUiConversations(ArrayList(items))
            } else
                replaceUiConversations(ArrayList(items))

        } else
            replaceUiConversations(ArrayList(items))
    }

    fun onUpdatedUsersReceived(users: List<User>) {

        val map = mutableMapOf<Long, Int>()
        users.forEachIndexed { i, x ->
            map[x.id] = i
        }

        var fireEvent = false

        for (x in 0 until items.size) {
            // Only user conversations whose target id appears in the update are rebuilt. The map's
            // index value is not used; only the presence of the key matters.
            val conversation = items[x] as? UserConversation ?: continue
            val twin = map[conversation.target.id]

            if (twin != null) {
                val dialog = conversation.dialog

                // A new conversation around a copy of the dialog replaces the old object instead
                // of changing it in place.
                val newDialog = UserConversation(dialog.copy())
                newDialog.initializeConversationForDialogList()
                items[x] = newDialog
                fireEvent = true
            }
        }

        if (fireEvent)
            replaceUiConversations(ArrayList(items))
    }

    fun dialogConversationsReceived(list: List<Conversation>) {
        Timber.d("Dialogs received ${list.size}")
        val conversationList = ArrayList(list)

        if (items.isEmpty()) {
            items.addAll(conversationList)
        } else {
            // Incoming dialogs whose target is already listed are dropped, and the existing entry
            // is kept.
            val peers = items.map { it.target }.toMutableSet()

            if (conversationList.isNotEmpty()) {
                var count = 0
                while (count < conversationList.size) {
                    if (peers.contains(conversationList[count].target)) {
                        conversationList.removeAt(count)
                        --count
                    }
                    ++count
                }
            }

            items.addAll(conversationList)
        }

        // These are the same objects just added to items, so initializing them after the add still
        // applies to the list.
        conversationList.forEach {
            it.initializeConversationForDialogList()
        }

        if (items.size > 1) {
            items.sortWith(compareByDescending { it.dialog.lastDate })
        }
        replaceUiConversations(ArrayList(items))
    }

    fun fetchDialogs(
        owner: LifecycleOwner,
        offset: Int = 0,
        fromCache: Boolean = true,
        pageMultiplier: Int
    ) {

        Timber.d("Loading conversations from $offset, fromCache: $fromCache")
        val startTime = System.currentTimeMillis()

        // With fromCache, the network is hit only when the cached page is empty. Otherwise the
        // network goes first and the cache is the fallback on error.
        val request = if (fromCache)
            getCachedConversations(offset, pageMultiplier)
                .flatMap {
                    if (it.isEmpty()) {
                        getConversations(offset, pageMultiplier)
                    } else
                        Single.just(it)
                }
        else {
            getConversations(offset, pageMultiplier)
                .onErrorResumeNext { _: Throwable ->
                    getCachedConversations(offset, pageMultiplier)
                }
        }

        request.liveSubscription(owner)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeKt { conversations ->

                val delta = System.currentTimeMillis() - startTime
                Timber.d("Dialogs loaded = ${conversations.size} in $delta ms")

                // Results are not applied here. They go through DialogsPath and reach
                // dialogConversationsReceived on the single thread.
                NotificationCenter.post(conversations, NotificationPath.DialogsPath())
                loadingItemsBelow = false
                // An empty page marks the history as exhausted.
                dialogsHistoryFullyLoaded = conversations.isEmpty()
            }
    }

    private fun getConversations(offset: Int, pageMultiplier: Int): Single<List<Conversation>> =
        getDialogs(offset, pageMultiplier * 10)
            .doOnSuccess {
                Timber.d("<${it.size}> new conversations available for processing")
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map {
                it.map { constructed ->
                    val dialog2 = constructed.dialog

                    // Peer type 0 becomes a user conversation and type 1 a chat. Any other type is
                    // dropped.
                    if (dialog2.peer.type == 0)
                        UserConversation(dialog2)
                    else if (dialog2.peer.type == 1)
                        ChatConversation(dialog2)
                    else
                        null
                }.filterNotNull()
            }
            .cache()
            .doOnSuccess {
                Timber.d("New conversations loaded $offset + ${offset + it.size}")
            }


    fun getCachedConversations(offset: Int, pageMultiplier: Int): Single<List<Conversation>> =
        Single.fromCallable {
            // Uses the same page size as the network request, so offsets line up between the two
            // sources.
            storage.loadCachedConversations(offset, pageMultiplier * 10)
        }
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                Timber.d("Loaded ${it.size} conversations from cache")
            }

    fun getDialogs(offset: Int, count: Int): Single<List<ConstructedDialog>> {

        // Joins the dialogs of a response with their last messages and chats and caches the messages
        fun dialogsZipper(
            dialogRecords: List<Messages.BaseRecordA2>,
            messageRecords: List<Messages.BoxContainer>,
            chatRecords: List<Messages.ItemBlock>,
            userRecords: List<Messages.Chunk4>
        ): List<ConstructedDialog> {

            val messages = messageRecords.map {
                it.toMessage()
            }.filterNotNull().toTypedArray()

            UserViewModel.saveAndSyncUsers(userRecords.filterIsInstance<Messages.UserData>())

            val itemProjections = chatRecords.map {
                when (it) {
                    is Messages.HandlerBox -> it.creationTime to it
                    is Messages.ItemNodeS  -> it.creationTime to it
                    is Messages.ItemNodeX  -> it.creationTime to it
                    is Messages.ItemNodeZ  -> it.creationTime to it
                    else                   -> null
                }
            }.filterNotNull().toMap()

            val messageMap = mutableMapOf<Int, Message2>()

            messages.forEach {
                messageMap[it.id.toInt()] = it
            }

            val dialogs = dialogRecords.mapNotNull {
                when (it) {
                    is Messages.GroupNodeA -> {
                        // A dialog whose last message is absent from the response is dropped.
                        val message = messageMap[(it.width)]
                        if (message != null) {

                            // Chat data is looked up only for messages with peer type 1. Otherwise
                            // the item is null.
                            val item = if (message.peer.type == 1) {
                                itemProjections[(message.peer.id)]

                            } else null

                            val messageDialog = Dialog2.fromRecord(
                                item, message, it, unreadCount(message)
                            )

                            ConstructedDialog(messageDialog, message)
                        } else null
                    }
                    else                   -> null
                }
            }

            val messageMap2 = HashMap<TargetPeer, Dialog2>()

            dialogs.forEach {
                messageMap2[it.dialog.peer] = it.dialog
            }

            // Messages are saved together with their dialogs keyed by peer. A later dialog for the
            // same peer overwrites an earlier one in the map.
            MessagesStorage.instance.saveMessages(dialogs.map { it.message }, false, dialogs = messageMap2)

            return dialogs
        }

        val id = GapApplication.instance.of(UserViewModel::class.java).currentUserId


        // A negative id fails immediately without sending a request.
        return if (id < 0) {
            Single.error(UnsatisfiedLinkError("User has not registered yet"))
        } else {

            SettingsRequests.loadDialogsRequest(Companion, offset, count, this)
                // The zipper waits for history pages, so it runs off the connection's thread.
                .observeOn(Schedulers.io())
                .map {
                    // Any response type other than the two root types fails the Single.
                    when (it) {
                        is Messages.MultiRoot  -> {
                            dialogsZipper(it.dialogs, it.messages, it.chats, it.users)
                        }
                        is Messages.ShortRoot  -> {
                            dialogsZipper(it.dialogs, it.messages, it.chats, it.users)
                        }
                        else                   -> throw ClassNotFoundException("")
                    }
                }
        }
    }

    /**
     * How many messages from others in the dialog of its [last] message the user has not read, as
     * the server flags them: its history, newest first, down to the first one read (the pages are
     * stored). A read incoming last message means none.
     */
    private fun unreadCount(last: Message2): Int {
        if (!last.isOut && last.flag and 1 == 0) return 0
        val accessHash = storage.getUser(last.peer.id).blockingGet()?.accessHash ?: 0L
        var count = 0
        var maxId = 0
        while (true) {
            val page = GapApplication.instance.of(ChatViewModel::class.java).loadHistory(last.peer, accessHash, maxId, 100).blockingGet()
            for (message in page.filter { !it.isOut }) {
                if (message.flag and 1 == 0) return count
                count++
            }
            if (page.size < 100) return count
            maxId = page.last().id.toInt()
        }
    }

    fun hideEmptyConversationFromDialogList(peer: TargetPeer) {
        conversations.remove(peer)
        // items is changed only on the single thread, like in the notification handlers.
        Schedulers.single().scheduleDirect {
            if (items.removeAll { it.target == peer }) replaceUiConversations(ArrayList(items))
        }
    }

    /**
     * Always a one-page network request (10 dialogs), with no cache fallback.
     */
    fun getFreshDialogs(offset: Int = 0): Single<List<Conversation>> = getConversations(offset, 1)

    private fun replaceUiConversations(
        items: List<Conversation>
    ) {
        // Handlers run off the main thread, so postValue is required here; if several posts land
        // before the main thread runs, observers get only the latest list.
        mutableConversationItems.postValue(items)
    }

    data class ConstructedDialog(val dialog: Dialog2, val message: Message2)

    companion object
}
