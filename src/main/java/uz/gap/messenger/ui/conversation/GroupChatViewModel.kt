/*
 * Exposes group-chat actions as RxJava streams: loading full chat info, listing, adding and
 * removing members, creating a group, renaming it and setting its photo. The add, remove, create,
 * rename and photo actions send a ChatRequests call, passing the companion object and this model,
 * and hand the reply envelope to UpdatesCenter.post, whose Boolean becomes the result. Member and
 * chat data come from and go to MessagesStorage; getFullChat saves users, participants and chats
 * before reading the stored conversation back. Photo actions decode the picture at 600 by 600 and
 * upload it before the avatar request is sent.
 */
package uz.gap.messenger.ui.conversation

import android.app.Application
import android.net.Uri
import codec.frame.Messages
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import uz.gap.messenger.api.ChatRequests
import uz.gap.messenger.connection.SocketModel
import uz.gap.messenger.connection.updates.UpdatesCenter
import uz.gap.messenger.dataLayer.Chat
import uz.gap.messenger.dataLayer.ChatConversation
import uz.gap.messenger.dataLayer.ChatMembers
import uz.gap.messenger.dataLayer.Dialog2
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.native
import uz.gap.messenger.ext.toDatabaseObject
import uz.gap.messenger.media.attachment.PhotoAttachment
import uz.gap.messenger.media.attachment.RemoteFile
import uz.gap.messenger.thumbnail.PictureLoader
import uz.gap.messenger.thumbnail.RemoteFilesManager
import uz.gap.messenger.ui.controllers.UserViewModel
import java.util.Comparator
import java.util.concurrent.Callable
import kotlin.random.Random

class GroupChatViewModel(application: Application) : SocketModel(application) {

    /**
     * Deferred so the cachedFullChat check runs at subscription time, not when the Single is
     * built; with no cached full chat the conversation is fetched again through getFullChat,
     * otherwise the given one is emitted as is.
     */
    fun getParticipants(chatConversation: ChatConversation): Single<ChatConversation> =
        Single.defer(Callable { if (chatConversation.dialog.cachedFullChat == null) getFullChat(chatConversation.target.id) else Single.just(chatConversation) })

    /**
     * The user must already be in storage, since its accessHash goes into the request; a missing
     * user makes toSingle fail with NoSuchElementException and no request is sent. observeOn moves
     * the UpdatesCenter.post onto the single-thread scheduler.
     */
    fun addChatMembers(groupId: Long, userId: Long, forwardLimit: Int): Single<Boolean> =
        MessagesStorage.instance.getUser(userId)
            .toSingle()
            .flatMap({ ChatRequests.forwardMessageRequest(Companion, groupId, it.accessHash, userId, forwardLimit, this) })
            .observeOn(Schedulers.single())
            .map(SuccessFilter)

    /**
     * Same lookup as addChatMembers: a user absent from storage ends the Single with an error
     * before removeMemberRequest is called.
     */
    fun removeGroupUser(groupId: Long, userId: Long): Single<Boolean> =
        MessagesStorage.instance.getUser(userId)
            .toSingle()
            .flatMap({ ChatRequests.removeMemberRequest(Companion, groupId, it.accessHash, userId, this) })
            .observeOn(Schedulers.single())
            .map(ChatUpdateFilter)

    /**
     * Participants whose user is not in storage yield an empty Maybe and are dropped, so the list
     * can be shorter than participants; the rest are ordered by LastSeenComparator.
     */
    fun getChatMembers(participants: ChatMembers): Single<List<User>> =
        Flowable.fromIterable(participants.participants)
            .flatMapMaybe(MemberLoader)
            .toSortedList(LastSeenComparator)

    fun createGroup(name: CharSequence, photo: Uri?, members: List<User>) : Maybe<Chat> {
        // A RemoteFile with negative ids stands for "no photo"
        val heavyLoader = if (photo != null) Single.defer { PictureLoader.createPhotoFromUri(photo, Random.nextLong(), 600, 600, true).flatMap(PhotoRemoteFileMapper) } else Single.just(RemoteFile(-1, -1, -1))
        // If ChatExtractor finds no chat in the reply, the Maybe completes empty and no photo is
        // set even when one was uploaded.
        return heavyLoader
            .flatMapMaybe({ remotePhoto ->
                ChatRequests.createGroupRequest(Companion, name.toString(), members, this)
                    .subscribeOn(Schedulers.single())
                    .observeOn(Schedulers.single())
                    .flatMapMaybe(ChatExtractor)
                    .flatMapSingleElement {
                        // Only the RemoteFile(-1, -1, -1) marker skips the photo (an upload's id can be negative)
                        // call. The photo's Boolean is dropped so the caller always gets the
                        // created Chat.
                        if (remotePhoto != RemoteFile(-1, -1, -1)) setGroupPhoto(it.id, remotePhoto).map { _ -> it } else Single.just(it)
                    }
            })
            .subscribeOn(Schedulers.single())
    }

    /**
     * The reply is posted to UpdatesCenter on the single-thread scheduler and the post's Boolean
     * is returned.
     */
    fun setGroupTitle(target: TargetPeer, title: String): Single<Boolean> =
        ChatRequests.renameChatRequest(Companion, target.id, title, this)
            .subscribeOn(Schedulers.single())
            .observeOn(Schedulers.single())
            .map(TitleUpdateFilter)
            .subscribeOn(Schedulers.single())

    /**
     * Uploads the picture first, then sends the avatar request with the resulting RemoteFile
     * through the private overload.
     */
    fun setGroupPhoto(chatId: Long, file: Uri): Single<Boolean> =
        Single.defer { PictureLoader.createPhotoFromUri(file, Random.nextLong(), 600, 600, true).flatMap(PhotoUploadMapper) }
            .flatMap({ setGroupPhoto(chatId, it) })
            .subscribeOn(Schedulers.single())

    private fun setGroupPhoto(chatId: Long, file: RemoteFile): Single<Boolean> =
        ChatRequests.uploadAvatarRequest(Companion, chatId, file, this)
            .subscribeOn(Schedulers.single())
            .observeOn(Schedulers.single())
            .map(PhotoUpdateFilter)
            .subscribeOn(Schedulers.single())

    /**
     * Only a PlainRoot reply is handled; any other type throws inside flatMap, which RxJava turns
     * into an error signal. A fullChat that is not a ChatFull fails the cast the same way.
     */
    fun getFullChat(chatId: Long): Single<ChatConversation> =
        ChatRequests.chatInfoRequest(Companion, chatId, this)
            .flatMap({ root ->
                when (root) {
                    is Messages.PlainRoot -> {
                        val fullChat = root.fullChat as Messages.ChatFull
                        val participants = fullChat.participants.native
                        if (participants != null) {
                            val chats = root.chats
                            val users = root.users
                            UserViewModel.saveAndSyncUsers(users.filterIsInstance<Messages.UserData>())

                            // Order matters: participants are stored first, chats only after that
                            // succeeds, and only then is the conversation read back (with the true
                            // flag), so the emitted ChatConversation reflects the new data.
                            MessagesStorage.instance.updateParticipants(chatId) { participants }.doOnSuccess {
                                saveChats(chats)
                            }.flatMap { MessagesStorage.instance.getConversation(TargetPeer.forChat(chatId), true).toSingle() }
                                .map { it as ChatConversation }
                        } else
                            Single.error<ChatConversation>(IllegalArgumentException("Cannot cast native participants"))
                    }
                    else -> throw UnsupportedOperationException("$root is unsupported")
                }
            })

    /** Stores the chats of a reply with their dialogs; a stored dialog keeps its last message. */
    private fun saveChats(blocks: List<Messages.ItemBlock>) {
        val chats = blocks.filterIsInstance<Messages.ChatBase>().mapNotNull { it.toDatabaseObject }
        MessagesStorage.instance.saveChats(chats)
        MessagesStorage.instance.saveConversations(chats.map {
            // type 3 or above is stored as a channel, lower types as a chat; e.g. type 2 gives
            // TargetPeer.CHAT. With associateBy, two chats sharing a key keep the later one.
            Dialog2(TargetPeer(it.id, if (it.type >= 3) TargetPeer.CHANNEL else TargetPeer.CHAT), title = it.title, isLeft = it.left)
        }.associateBy { it.key })
    }

    /**
     * Used by getChatMembers to turn each participant entry into its stored User.
     */
    private object MemberLoader : Function<ChatMembers.CallEntry, Maybe<User>> {
        override fun apply(t: ChatMembers.CallEntry): Maybe<User> = MessagesStorage.instance.getUser(t.userId)
    }

    private object PhotoUpdateFilter : Function<Messages.Envelope, Boolean> {
        override fun apply(t: Messages.Envelope): Boolean = UpdatesCenter.post(t)
    }

    private object PhotoUploadMapper : Function<PhotoAttachment.PhotoFile, Single<RemoteFile>> {
        override fun apply(t: PhotoAttachment.PhotoFile): Single<RemoteFile> = RemoteFilesManager.startUpload(t.file.cacheFile, Messages.EmptyBox())
    }

    private object SuccessFilter : Function<Messages.Envelope, Boolean> {
        override fun apply(t: Messages.Envelope): Boolean = UpdatesCenter.post(t)
    }

    private object TitleUpdateFilter : Function<Messages.Envelope, Boolean> {
        override fun apply(t: Messages.Envelope): Boolean = UpdatesCenter.post(t)
    }

    private object ChatExtractor : Function<Messages.Envelope, Maybe<Chat>> {
        override fun apply(t: Messages.Envelope): Maybe<Chat> {
            UpdatesCenter.post(t)
            // Only the first tag is examined, and only if the envelope is a FlagHeader and that
            // tag is a ChatBase that converts to a non-null database object; every other case
            // gives an empty Maybe. The envelope is posted before this check either way.
            val c1 = ((t as? Messages.FlagHeader)?.tags?.firstOrNull() as? Messages.ChatBase)?.toDatabaseObject
            return if (c1 != null) Maybe.just(c1) else Maybe.empty()
        }
    }

    private object LastSeenComparator : Comparator<User> {
        /**
         * Sorts by lastSeen descending: a.lastSeen 100 and b.lastSeen 200 give 100, so b, the more
         * recently seen user, comes first.
         */
        override fun compare(a: User, b: User): Int = (b.lastSeen - a.lastSeen)
    }

    private object ChatUpdateFilter : Function<Messages.Envelope, Boolean> {
        override fun apply(t: Messages.Envelope): Boolean = UpdatesCenter.post(t)
    }

    private object PhotoRemoteFileMapper : Function<PhotoAttachment.PhotoFile, Single<RemoteFile>> {
        override fun apply(t: PhotoAttachment.PhotoFile): Single<RemoteFile> = RemoteFilesManager.startUpload(t.file.cacheFile, Messages.EmptyBox())
    }

    var selectedMembers: ArrayList<Long> = arrayListOf()

    /**
     * Passed as the first argument to every ChatRequests call in this class.
     */
    companion object

}
