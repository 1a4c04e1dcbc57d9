/*
 * Converts decoded codec.frame.Messages objects into the app's stored models (Message, User, Chat,
 * ChatMembers and media attachments), and builds the input peers that requests address. A message
 * is converted by first resolving its peer, then branching on its kind; its media goes through
 * getMessageAttachment, which hands each media kind to its own builder. Photo sizes pass through
 * getPhotoFile, which can write cached thumbnail bytes to disk as a side effect. Peer ids, peer
 * lookup and profile or chat photo extraction are delegated to MessageConverters, and the to*
 * functions near the end are thin entry points over the converters above.
 */
package uz.gap.messenger.ext

import uz.gap.messenger.GapApplication
import uz.gap.messenger.dataLayer.Chat
import uz.gap.messenger.dataLayer.Dialog2
import uz.gap.messenger.dataLayer.ChatMembers
import uz.gap.messenger.dataLayer.MediaMessage
import uz.gap.messenger.dataLayer.Message
import uz.gap.messenger.dataLayer.Message2
import uz.gap.messenger.dataLayer.MessageDeliveryState
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.media.attachment.ActionAttachment
import uz.gap.messenger.media.attachment.AttachmentFile
import uz.gap.messenger.media.attachment.AudioAttachment
import uz.gap.messenger.media.attachment.ContactAttachment
import uz.gap.messenger.media.attachment.LocationAttachment
import uz.gap.messenger.media.attachment.MediaAttachment
import uz.gap.messenger.media.attachment.PhotoAttachment
import uz.gap.messenger.media.attachment.RemoteFile
import uz.gap.messenger.media.attachment.UnsupportedAttachment
import uz.gap.messenger.media.attachment.VideoAttachment
import uz.gap.messenger.media.attachment.fromAction
import uz.gap.messenger.thumbnail.PictureLoader
import uz.gap.messenger.thumbnail.RemoteFilesManager
import uz.gap.messenger.ui.controllers.UserViewModel
import uz.gap.messenger.util.ByteHasher
import codec.frame.Messages

/**
 * Short aliases for the protocol classes that the when branches below switch on.
 */
typealias RDOChannel = Messages.Channel
typealias RDOChannelForbidden = Messages.ChannelForbidden
typealias RDOChat = Messages.Chat
typealias RDOChatForbidden = Messages.ChatForbidden
typealias RDODialog = Messages.Dialog
typealias RDOMessage = Messages.Message
typealias RDOMessageForward = Messages.MessageForwarded
typealias RDOMessageReply = Messages.MessageReply
typealias RDOMessageService = Messages.MessageService
typealias RDOUserContact = Messages.UserContact
typealias RDOUserForeign = Messages.UserForeign
typealias RDOUserRequest = Messages.UserRequest
typealias RDOUserSelf = Messages.UserSelf

/**
 * Throws UnsupportedOperationException when extractPeer finds no peer, and does so before the kind
 * is checked. Returns null for any kind other than the four handled. Every message produced is
 * marked DELIVERED. All branches pass the same leading fields and differ only in their extras: a
 * reply id, forward info, or an action attachment in place of text.
 */
val Messages.MessageBase.toDatabaseObject: Message?
    get() {
        val peerKey = extractPeer() ?: throw UnsupportedOperationException("unknown target create text $this")

        val result = when (this) {
            is RDOMessage -> {
                Message(
                    id.toLong(),
                    peerKey.toTargetPeer(),
                    flags,
                    fromId,
                    toId.peerId,
                    date,
                    message,
                    attachments = getMessageAttachment(media),
                    deliveryState = MessageDeliveryState.DELIVERED
                )
            }
            is RDOMessageReply -> {
                Message(
                    id.toLong(),
                    peerKey.toTargetPeer(),
                    flags,
                    fromId,
                    toId.peerId,
                    date,
                    message,
                    attachments = getMessageAttachment(media),
                    deliveryState = MessageDeliveryState.DELIVERED,
                    replyToId = replyToMsgId
                )
            }
            is RDOMessageForward -> {
                Message(
                    id.toLong(),
                    peerKey.toTargetPeer(),
                    flags,
                    fromId,
                    toId.peerId,
                    date,
                    message,
                    attachments = getMessageAttachment(media),
                    deliveryState = MessageDeliveryState.DELIVERED,
                    forwardInfo = Message2.ForwardInfo(
                        fwdFromId.peerId,
                        fwdDate,
                        fwdMsgId
                    )
                )
            }
            is RDOMessageService -> {
                // Service messages are stored with null text; their action becomes the single
                // attachment through fromAction.
                Message(
                    id.toLong(),
                    peerKey.toTargetPeer(),
                    flags,
                    fromId,
                    toId.peerId,
                    date,
                    null,
                    attachments = listOf(
                        fromAction(action)
                    ),
                    deliveryState = MessageDeliveryState.DELIVERED
                )
            }
            else -> return null
        }
        // Incoming private messages are stored under the sender's peer
        return if (!result.isOut && result.peer.type == 0) {
            // Only the peer id changes and the type stays. For example, a message with fromId 42
            // and peer (type 0, id 7) is stored under peer (type 0, id 42).
            result.copy(peer = result.peer.copy(id = result.fromId))
        } else {
            result
        }
    }


/**
 * Picks one media type by a fixed priority (photo, then video, then audio, then action), whatever
 * order the attachments are in. For example, the list [Audio, Photo] yields PHOTO. Any action
 * attachment maps to CALL_LOGS whatever its actionType, and the attachment list is passed on
 * unchanged.
 */
fun Message.toMediaMessage(): MediaMessage {
    return MediaMessage(
        id, peer, flag, date, fromId, if (attachments.firstOrNull { it is PhotoAttachment } != null) {
            MediaMessage.MediaType.PHOTO
        } else if (attachments.firstOrNull { it is VideoAttachment } != null) {
            MediaMessage.MediaType.VIDEO
        } else if (attachments.firstOrNull { it is AudioAttachment } != null) {
            MediaMessage.MediaType.AUDIO
        } else if (attachments.firstOrNull { it is ActionAttachment } != null) {
            MediaMessage.MediaType.CALL_LOGS
        } else {
            MediaMessage.MediaType.UNSUPPORTED
        }, attachments
    )
}

/**
 * True for any photo, video or audio attachment, or when the first action attachment has
 * actionType PHONE_CALL. Other actions do not count here, whereas toMediaMessage maps every action
 * to CALL_LOGS.
 */
fun Message.isMediaMessage() =
    (attachments.firstOrNull { it is PhotoAttachment } != null
            || attachments.firstOrNull { it is VideoAttachment } != null
            || attachments.firstOrNull { it is AudioAttachment } != null)
            || (attachments.firstOrNull { it is ActionAttachment } as? ActionAttachment)?.actionType ==
            ActionAttachment.MediaAction.PHONE_CALL

/**
 * The name is the 32-bit hash of key() in decimal, so it depends only on volumeId, localId and
 * secret.
 */
fun RemoteFile.name(): String {
    return ByteHasher.hash32(key()).toString()
}

/**
 * Joins the three fields with underscores; volumeId 5, localId 12 and secret 99 give 5_12_99.
 */
fun RemoteFile.key(): String {
    return "${volumeId}_${localId}_$secret"
}

/**
 * Copies the participant's userId, inviterId and date into a call entry in that order.
 */
val Messages.ChatParticipant.native: ChatMembers.CallEntry
    get() = ChatMembers.CallEntry(userId, inviterId, date)

/**
 * Each of the four user kinds gets a fixed type code (self 3, foreign 1, contact 0, request 2),
 * and any other kind gives null. Online time is the expiry while the user is online, the last-seen
 * time while offline, and 0 for any other status. The last argument is an empty byte array for
 * every kind.
 */
val Messages.UserBase.toDatabaseObject: User?
    get() = when (this) {
        is RDOUserSelf -> {
            val onlineTime = when (val userStatus = status) {
                is Messages.UserStatusOnline -> userStatus.expires
                is Messages.UserStatusOffline -> userStatus.wasOnline
                else -> 0
            }
            // The self user is stored with access hash 0. The one-argument generateInputPeer
            // checks the current user id before it reads a stored hash, so this 0 does not turn
            // the self user into a contact peer.
            User(
                id,
                photo.smallPhotoFile(),
                photo.bigPhotoFile(),
                3,
                firstName,
                0L,
                lastName,
                username,
                phone,
                onlineTime,
                ByteArray(0)
            )
        }
        is RDOUserForeign -> {
            val onlineTime = when (val userStatus = status) {
                is Messages.UserStatusOnline -> userStatus.expires
                is Messages.UserStatusOffline -> userStatus.wasOnline
                else -> 0
            }
            // Foreign users are stored with an empty phone string; the self, contact and request
            // branches keep the phone from the server.
            User(
                id,
                photo.smallPhotoFile(),
                photo.bigPhotoFile(),
                1,
                firstName,
                accessHash,
                lastName,
                username,
                "",
                onlineTime,
                ByteArray(0)
            )
        }
        is RDOUserContact -> {
            val onlineTime = when (val userStatus = status) {
                is Messages.UserStatusOnline -> userStatus.expires
                is Messages.UserStatusOffline -> userStatus.wasOnline
                else -> 0
            }
            User(
                id,
                photo.smallPhotoFile(),
                photo.bigPhotoFile(),
                0,
                firstName,
                accessHash,
                lastName,
                username,
                phone,
                onlineTime,
                ByteArray(0)
            )
        }
        is RDOUserRequest -> {
            val onlineTime = when (val userStatus = status) {
                is Messages.UserStatusOnline -> userStatus.expires
                is Messages.UserStatusOffline -> userStatus.wasOnline
                else -> 0
            }
            User(
                id,
                photo.smallPhotoFile(),
                photo.bigPhotoFile(),
                2,
                firstName,
                accessHash,
                lastName,
                username,
                phone,
                onlineTime,
                ByteArray(0)
            )
        }
        else -> null
    }

/**
 * Maps the chat, forbidden chat, channel and forbidden channel kinds to type codes 1 to 4, and
 * other kinds to null. toDialog treats codes 3 and above as channels. Both forbidden kinds are
 * stored with no photos, left false and version 1.
 */
val Messages.ChatBase.toDatabaseObject: Chat?
    get() = when (this) {
        is RDOChat -> {
            Chat(
                chatId,
                title,
                1,
                photo.smallPhotoFile(),
                photo.bigPhotoFile(),
                date,
                left,
                version
            )
        }
        is RDOChatForbidden -> {
            Chat(
                chatId,
                title,
                2,
                date = date,
                left = false,
                version = 1
            )
        }
        is RDOChannel -> {
            // Only the full channel stores an access hash. The forbidden channel keeps its
            // username but passes no hash.
            Chat(
                chatId,
                title,
                3,
                photo.smallPhotoFile(),
                photo.bigPhotoFile(),
                date,
                left,
                version,
                username,
                accessHash
            )
        }
        is RDOChannelForbidden -> {
            Chat(
                chatId,
                title,
                4,
                null,
                date = date,
                left = false,
                version = 1,
                username = username
            )
        }
        else -> null
    }

/**
 * Only the ChatParticipants kind converts; any other participants kind gives null. Each entry in
 * the participant list is cast to ChatParticipant and mapped to a call entry.
 */
val Messages.ChatParticipantsBase.native: ChatMembers?
    get() = when (this) {
        is Messages.ChatParticipants -> {
            ChatMembers(
                chatId,
                adminId,
                participants.map { (it as Messages.ChatParticipant).native },
                version
            )
        }
        else -> null
    }

/**
 * Copies volumeId, localId and secret, the three fields that key() later joins.
 */
fun Messages.FileLocation.getRemoteFile(): RemoteFile {
    return RemoteFile(volumeId, localId, secret)
}

/**
 * Returns at most one attachment: an empty list for MessageMediaEmpty and a one-element list
 * otherwise. If a photo, audio, video or geo payload is not its concrete kind, its builder returns
 * null and an UnsupportedAttachment naming the media kind is added instead, so non-empty media
 * always yields an entry. Unknown media kinds are named by their class's simple name.
 */
fun getMessageAttachment(media: Messages.MessageMediaBase): List<MediaAttachment> {
    val attachments = ArrayList<MediaAttachment>(0)
    if (media is Messages.MessageMediaEmpty) {
        return attachments
    }
    val attachment = when (media) {
        is Messages.MessageMediaPhoto -> {
            getPhotoAttachment(media.photo) ?: UnsupportedAttachment("Photo")
        }

        is Messages.MessageMediaAudio -> {
            getAudioAttachment(media.audio) ?: UnsupportedAttachment("Audio")
        }

        is Messages.MessageMediaVideo -> {
            getVideoAttachment(media.video) ?: UnsupportedAttachment("Video")
        }

        is Messages.MessageMediaContact -> {
            getContactAttachment(media)
        }

        is Messages.MessageMediaGeo -> {
            getLocationAttachment(media) ?: UnsupportedAttachment("Location")
        }

        is Messages.MessageMediaUserContact -> {
            getContactUserAttachment(media)
        }

        else -> {
            UnsupportedAttachment(media.javaClass.simpleName)
        }
    }
    attachments.add(attachment)
    return attachments
}

/**
 * Only a full Video converts. Its remote file is built from id, dcId and accessHash rather than
 * from a file location, with extension mp4. The thumbnail is converted with cacheThumbnail true,
 * so a cached-size thumbnail is written to disk here.
 */
fun getVideoAttachment(video: Messages.VideoBase): MediaAttachment? {
    if (video is Messages.Video) {
        val remoteFile = RemoteFile(video.id, video.dcId, video.accessHash)
        val thumb = video.thumb.getPhotoFile(true)
        val file = AttachmentFile(
            video.size,
            RemoteFilesManager.FileType.VIDEO,
            remoteFile,
            extension = "mp4"
        )
        return VideoAttachment(
            video.duration,
            file,
            video.caption,
            video.mimeType,
            thumb,
            video.width,
            video.height
        )
    }
    return null
}

/**
 * Stores the contact with user id -1, while getContactUserAttachment keeps the server's user id.
 * Both pass 0 as the last field.
 */
fun getContactAttachment(contact: Messages.MessageMediaContact): MediaAttachment {
    return ContactAttachment(
        -1L,
        contact.firstName,
        contact.lastName,
        contact.phoneNumber,
        0
    )
}

fun getContactUserAttachment(contact: Messages.MessageMediaUserContact): MediaAttachment {
    return ContactAttachment(
        contact.userId,
        contact.firstName,
        contact.lastName,
        contact.phoneNumber,
        0
    )
}

/**
 * Returns null when geo is not a GeoPoint; getMessageAttachment then records an unsupported
 * Location attachment instead.
 */
fun getLocationAttachment(geo: Messages.MessageMediaGeo): MediaAttachment? {
    val point = geo.geo as? Messages.GeoPoint
    if (point != null) {
        return LocationAttachment(point.latitude, point.longitude)
    }
    return null
}

/**
 * Builds the remote file from id, dcId and accessHash, as getVideoAttachment does, with extension
 * wav. The audio id is also passed as the attachment's first argument.
 */
fun getAudioAttachment(audio: Messages.AudioBase): MediaAttachment? {
    if (audio is Messages.Audio) {
        val remoteFile = RemoteFile(audio.id, audio.dcId, audio.accessHash)
        val attachmentFile = AttachmentFile(
            audio.size,
            RemoteFilesManager.FileType.AUDIO,
            remoteFile,
            extension = "wav"
        )
        return AudioAttachment(audio.id, audio.duration, attachmentFile)
    }
    return null
}

/**
 * Handles two size kinds. A cached size carries its bytes inline, so its recorded size is the byte
 * count, and those bytes are handed to PictureLoader for the file's cache path when cacheThumbnail
 * is true. A plain PhotoSize uses its declared size. In both cases a location that is not a
 * FileLocation gives null, and so does any other size kind.
 */
fun Messages.PhotoSizeBase.getPhotoFile(cacheThumbnail: Boolean): PhotoAttachment.PhotoFile? {
    if (this is Messages.PhotoCachedSize) {
        val byteCount = bytes.size.toLong()
        val fileLocation = location.asFileLocation()
        if (fileLocation != null) {
            val photoFile = AttachmentFile(
                byteCount,
                RemoteFilesManager.FileType.PHOTO,
                fileLocation.getRemoteFile(),
                extension = "jpg"
            )
            if (cacheThumbnail) {
                PictureLoader.saveThumbnail(photoFile.cacheFile, bytes)
            }
            return PhotoAttachment.PhotoFile(width, height, photoFile)
        }
        return null
    }
    if (this is Messages.PhotoSize) {
        if (location is Messages.FileLocation) {
            val remoteFile = (location as Messages.FileLocation).getRemoteFile()
            val file = AttachmentFile(
                size,
                RemoteFilesManager.FileType.PHOTO,
                remoteFile,
                extension = "jpg"
            )
            return PhotoAttachment.PhotoFile(width, height, file)
        }
    }
    return null
}

/**
 * Drops the sizes that getPhotoFile cannot convert and sorts the rest by width, ascending, so the
 * first file is the narrowest. For example, widths 800, 90 and 320 become 90, 320, 800. A Photo
 * whose sizes all fail still yields a PhotoAttachment with an empty list; other photo kinds give
 * null.
 */
fun getPhotoAttachment(
    photo: Messages.PhotoBase,
    writeThumbnailCacheOnDisk: Boolean = true
): MediaAttachment? {
    if (photo is Messages.Photo) {
        val files = photo.sizes.map { quality ->
            quality.getPhotoFile(writeThumbnailCacheOnDisk)
        }.filterNotNull().sortedBy {
            it.width
        }
        return PhotoAttachment(photo.caption, files)
    }
    return null
}

/**
 * Decides how a request names the peer. The current user becomes InputPeerSelf. A type 0 peer
 * becomes InputPeerForeign when a nonzero access hash is stored for that user, and
 * InputPeerContact otherwise. Every other type becomes InputPeerChat. blockingGet waits on the
 * storage query, so the calling thread blocks until the lookup finishes.
 */
fun generateInputPeer(peer: TargetPeer): Messages.InputPeerBase {
    val peerId = peer.id
    if (peerId == GapApplication.controllers().of(UserViewModel::class.java).currentUserId) {
        return Messages.InputPeerSelf()
    }

    return if (peer.type == 0) {
        val user = MessagesStorage.instance().getUser(peer.id).blockingGet()
        // A user missing from storage and a stored hash of 0 lead to the same result,
        // InputPeerContact.
        val accessHash = user?.accessHash ?: 0L
        if (accessHash == 0L) {
            Messages.InputPeerContact().apply {
                userId = peerId
            }
        } else {
            Messages.InputPeerForeign().apply {
                userId = peerId
                this.accessHash = accessHash
            }
        }
    } else {
        Messages.InputPeerChat().apply {
            chatId = peerId
        }
    }
}

/**
 * Makes the same decision as the one-argument form, but takes the access hash and current user id
 * as arguments, so no storage or controller lookup happens. Passing 0 as accessHash gives
 * InputPeerContact for a type 0 peer.
 */
fun generateInputPeer(peer: TargetPeer, accessHash: Long, currentUserId: Long): Messages.InputPeerBase {
    return if (peer.id == currentUserId) {
        Messages.InputPeerSelf()
    } else if (peer.type == 0) {
        if (accessHash == 0L) {
            Messages.InputPeerContact().apply {
                userId = peer.id
            }
        } else {
            Messages.InputPeerForeign().apply {
                userId = peer.id
                this.accessHash = accessHash
            }
        }
    } else {
        Messages.InputPeerChat().apply {
            chatId = peer.id
        }
    }
}

// Protocol objects to stored models, in the forms the rest of the app calls them.

/** The stored form of a message; null for an empty message or an unknown kind. */
fun Messages.BoxContainer.toMessage(): Message? =
    if (this is Messages.MessageBase && this !is Messages.MessageEmpty) toDatabaseObject else null

/** The stored form of a user; null for an unknown kind. */
fun Messages.Chunk4.toUser(): User? = (this as? Messages.UserBase)?.toDatabaseObject

/**
 * Returns null unless this block is a ChatBase of one of the four kinds that toDatabaseObject
 * maps.
 */
fun Messages.ItemBlock.toChat(): Chat? = (this as? Messages.ChatBase)?.toDatabaseObject

/** The dialog of a chat or channel as the server describes it, without a last message. */
fun Messages.ItemBlock.toDialog(): Dialog2? = toChat()?.let { chat ->
    Dialog2(TargetPeer(chat.id, if (chat.type >= 3) TargetPeer.CHANNEL else TargetPeer.CHAT), title = chat.title, isLeft = chat.left)
}

/**
 * Returns null for any participants kind other than ChatParticipants.
 */
fun Messages.ChatParticipantsBase.toChatMembers(): ChatMembers? = native

fun Messages.MessageMediaBase.toAttachments(): List<MediaAttachment> = getMessageAttachment(this)

/**
 * getPhotoAttachment returns only a PhotoAttachment or null, so the cast just narrows the declared
 * type. The default argument means cached thumbnail bytes are written to disk during the
 * conversion.
 */
fun Messages.PhotoBase.toPhotoAttachment(): PhotoAttachment? = getPhotoAttachment(this) as PhotoAttachment?

fun Messages.ProfilePhoto.toPhotoFile(): PhotoAttachment.PhotoFile? = smallPhotoFile()

fun Messages.ProfilePhoto.toBigPhotoFile(): PhotoAttachment.PhotoFile? = bigPhotoFile()

/** The input peer a request addresses [this] peer by; see [generateInputPeer]. */
fun TargetPeer.toInputPeer(): Messages.InputPeerBase = generateInputPeer(this)

/**
 * Message toDatabaseObject throws when this returns null, so peer resolution decides whether a
 * message can be stored at all.
 */
fun Messages.MessageBase.extractPeer(): Messages.Peer? = MessageConverters.extractPeer(this)

fun Messages.Peer.toTargetPeer(): TargetPeer = MessageConverters.toTargetPeer(this)

/**
 * Supplies the toId and fwdFromId values used when building stored messages.
 */
val Messages.Peer.peerId: Long get() = MessageConverters.peerId(this)

fun Messages.ProfilePhoto.smallPhotoFile(): PhotoAttachment.PhotoFile? = MessageConverters.smallPhotoFile(this)

fun Messages.ProfilePhoto.bigPhotoFile(): PhotoAttachment.PhotoFile? = MessageConverters.bigPhotoFile(this)

fun Messages.ChatPhotoBase.smallPhotoFile(): PhotoAttachment.PhotoFile? = MessageConverters.smallPhotoFile(this)

fun Messages.ChatPhotoBase.bigPhotoFile(): PhotoAttachment.PhotoFile? = MessageConverters.bigPhotoFile(this)

/**
 * Returns null for any other location kind, which getPhotoFile and toRemoteFile treat as having no
 * file.
 */
fun Messages.FileLocationBase.asFileLocation(): Messages.FileLocation? = this as? Messages.FileLocation

fun asPhotoSize(size: Messages.PhotoSizeBase?): Messages.PhotoSize? = MessageConverters.asPhotoSize(size)

/** The file this size is kept in on the server; null when its location is not a file. */
fun Messages.PhotoSize.toRemoteFile(): RemoteFile? = location.asFileLocation()?.getRemoteFile()

/** The text key of this file, read back with RemoteFile.CREATOR.parse. */
fun RemoteFile.toCacheKey(): String = key()
