/*
 * Translates protocol objects from codec.frame.Messages into the app's own types and back: user
 * inputs, peers, target peers, numeric peer and chat ids, and photo attachments. Each converter
 * dispatches on the concrete subtype with instanceof checks. Unsupported subtypes either yield
 * null (photos, empty messages) or raise ClassNotFoundException, which most of these methods throw
 * through sneakyThrow without declaring it. The photo helpers chain asPhotoSize, toRemoteFile and
 * toPhotoFile, so a null at any step ends as a null PhotoFile.
 */
package uz.gap.messenger.ext;

import codec.frame.Messages;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.media.attachment.AttachmentFile;
import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.media.attachment.RemoteFile;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.controllers.UserViewModel;

public final class MessageConverters {
    /**
     * The current user's id wins over any peerId and yields InputUserSelf. A peerId of zero yields
     * BlockPadding carrying only id. Otherwise BlockIndex carries both.
     */
    public static final Messages.InputUserBase buildMessage(long id, long peerId) {
        // The current user id is read from the application's controller registry on every call, so
        // a change of user takes effect at once.
        long myId = GapApplication.companion.getControllers().of(UserViewModel.class).getCurrentUserId();
        if (id == myId) {
            return new Messages.InputUserSelf();
        }
        if (peerId == 0) {
            Messages.BlockPadding meta = new Messages.BlockPadding();
            meta.setId(id);
            return meta;
        }
        Messages.BlockIndex index = new Messages.BlockIndex();
        index.setId(id);
        index.setAccessHash(peerId);
        return index;
    }

    /**
     * An empty message yields null, so callers must handle null. Any other unlisted subtype,
     * including null, is thrown as a ClassNotFoundException that the signature doesn't declare.
     */
    public static final Messages.Peer extractPeer(Messages.MessageBase message) {
        if (message instanceof Messages.MessageEmpty) {
            return null;
        }
        // The four message kinds are tested in turn, and each exposes its destination peer through
        // getToId.
        if (message instanceof Messages.Message) {
            return ((Messages.Message) message).getToId();
        }
        if (message instanceof Messages.MessageReply) {
            return ((Messages.MessageReply) message).getToId();
        }
        if (message instanceof Messages.MessageForwarded) {
            return ((Messages.MessageForwarded) message).getToId();
        }
        if (message instanceof Messages.MessageService) {
            return ((Messages.MessageService) message).getToId();
        }
        throw sneakyThrow(new ClassNotFoundException(String.valueOf(message)));
    }

    public static final TargetPeer toTargetPeer(Messages.Peer peer) {
        if (peer instanceof Messages.PeerUser) {
            // The second argument is a type code: 0 for a user, 1 for a chat and 2 for a channel.
            // The id itself is kept as given, unlike in peerId, which negates chat and channel
            // ids.
            return new TargetPeer(((Messages.PeerUser) peer).getUserId(), 0);
        }
        if (peer instanceof Messages.PeerChat) {
            return new TargetPeer(((Messages.PeerChat) peer).getChatId(), 1);
        }
        if (peer instanceof Messages.PeerChannel) {
            return new TargetPeer(((Messages.PeerChannel) peer).getChannelId(), 2);
        }
        // Null peers also reach this throw, because instanceof is false for null.
        throw sneakyThrow(new ClassNotFoundException(String.valueOf(peer)));
    }

    /**
     * Unlike the other converters, this one declares ClassNotFoundException, so callers must catch
     * it. Chats, channels and both forbidden kinds all report their id through getChatId.
     */
    public static final long extractId(Messages.ChatBase item) throws ClassNotFoundException {
        if (item instanceof Messages.Chat) {
            return ((Messages.Chat) item).getChatId();
        }
        if (item instanceof Messages.ChatForbidden) {
            return ((Messages.ChatForbidden) item).getChatId();
        }
        if (item instanceof Messages.Channel) {
            return ((Messages.Channel) item).getChatId();
        }
        if (item instanceof Messages.ChannelForbidden) {
            return ((Messages.ChannelForbidden) item).getChatId();
        }
        throw new ClassNotFoundException(String.valueOf(item));
    }

    /**
     * A user peer stays positive, while chat and channel peers are negated. With id 42 both give
     * -42, so the sign separates only users from the other two.
     */
    public static final long peerId(Messages.Peer peer) {
        if (peer instanceof Messages.PeerUser) {
            return ((Messages.PeerUser) peer).getUserId();
        } else if (peer instanceof Messages.PeerChat) {
            return -((Messages.PeerChat) peer).getChatId();
        } else {
            if (peer instanceof Messages.PeerChannel) {
                return -((Messages.PeerChannel) peer).getChannelId();
            }
            throw sneakyThrow(new ClassNotFoundException(String.valueOf(peer)));
        }
    }

    /**
     * Returns null both for null and for any size that is not a PhotoSize.
     */
    public static final Messages.PhotoSize asPhotoSize(Messages.PhotoSizeBase size) {
        return size instanceof Messages.PhotoSize ? (Messages.PhotoSize) size : null;
    }

    public static final PhotoAttachment.PhotoFile toPhotoFile(RemoteFile file) {
        if (file != null) {
            // Wraps the remote file with fixed values: zero for both leading PhotoFile arguments,
            // -1 and 0 in the AttachmentFile, the PHOTO file type and the "jpg" extension.
            return new PhotoAttachment.PhotoFile(0, 0, new AttachmentFile(-1, RemoteFilesManager.FileType.PHOTO, file, 0, "jpg"));
        }
        return null;
    }

    /**
     * The small variants read the small size and the big ones the big size. Each yields null for an
     * empty photo, for null, or for a size that isn't a PhotoSize.
     */
    public static final PhotoAttachment.PhotoFile smallPhotoFile(Messages.ProfilePhoto photo) {
        if (photo instanceof Messages.Summary) {
            Messages.PhotoSizeBase b = ((Messages.Summary) photo).getPhotoSmall();
            Messages.PhotoSize it = asPhotoSize(b);
            RemoteFile remoteFile = null;
            if (it != null) {
                // The conversion happens only for a full PhotoSize; otherwise remoteFile stays
                // null and toPhotoFile returns null.
                remoteFile = ApiConvertersKt.toRemoteFile(it);
            }
            return toPhotoFile(remoteFile);
        }
        return null;
    }

    public static final PhotoAttachment.PhotoFile smallPhotoFile(Messages.ChatPhotoBase photo) {
        // Mirrors the profile-photo variant above, reading the small size from ChatPhoto instead
        // of Summary.
        if (photo instanceof Messages.ChatPhoto) {
            Messages.PhotoSizeBase b = ((Messages.ChatPhoto) photo).getPhotoSmall();
            Messages.PhotoSize it = asPhotoSize(b);
            RemoteFile remoteFile = null;
            if (it != null) {
                remoteFile = ApiConvertersKt.toRemoteFile(it);
            }
            return toPhotoFile(remoteFile);
        }
        return null;
    }

    public static final PhotoAttachment.PhotoFile bigPhotoFile(Messages.ProfilePhoto photo) {
        if (photo instanceof Messages.Summary) {
            Messages.PhotoSizeBase b = ((Messages.Summary) photo).getPhotoBig();
            Messages.PhotoSize it = asPhotoSize(b);
            RemoteFile remoteFile = null;
            if (it != null) {
                remoteFile = ApiConvertersKt.toRemoteFile(it);
            }
            return toPhotoFile(remoteFile);
        }
        return null;
    }

    public static final PhotoAttachment.PhotoFile bigPhotoFile(Messages.ChatPhotoBase photo) {
        if (photo instanceof Messages.ChatPhoto) {
            Messages.PhotoSizeBase b = ((Messages.ChatPhoto) photo).getPhotoBig();
            Messages.PhotoSize it = asPhotoSize(b);
            RemoteFile remoteFile = null;
            if (it != null) {
                remoteFile = ApiConvertersKt.toRemoteFile(it);
            }
            return toPhotoFile(remoteFile);
        }
        return null;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts a checked
        // exception here. The declared RuntimeException return type only lets callers write throw
        // sneakyThrow(...) to end control flow; the method itself never returns.
        throw (T) thrown;
    }
}
