package uz.gap.messenger.ext;

import codec.frame.r3;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.media.attachment.AttachmentFile;
import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.media.attachment.RemoteFile;
import uz.gap.messenger.thumbnail.RemoteFilesManager;
import uz.gap.messenger.ui.controllers.UserViewModel;

public final class MessageConverters {
    /**
     * The current user's id wins over any peerId and yields r3.k6. A peerId of zero yields r3.h6
     * carrying only id. Otherwise r3.j6 carries both.
     */
    public static final r3.f6 buildMessage(long id, long peerId) {
        long myId = GapApplication.companion.getControllers().of(UserViewModel.class).getCurrentUserId();
        if (id == myId) {
            return new r3.k6();
        }
        if (peerId == 0) {
            r3.h6 meta = new r3.h6();
            meta.a(id);
            return meta;
        }
        r3.j6 index = new r3.j6();
        index.b(id);
        index.a(peerId);
        return index;
    }

    /**
     * r3.k7 yields null, so callers must handle null. Any other unlisted subtype, including null,
     * is thrown as a ClassNotFoundException that the signature doesn't declare.
     */
    public static final r3.g9 extractPeer(r3.f7 message) {
        if (message instanceof r3.k7) {
            return null;
        }
        if (message instanceof r3.p6) {
            return ((r3.p6) message).i();
        }
        if (message instanceof r3.k8) {
            return ((r3.k8) message).j();
        }
        if (message instanceof r3.y7) {
            return ((r3.y7) message).l();
        }
        if (message instanceof r3.l8) {
            return ((r3.l8) message).h();
        }
        if (message instanceof r3.m8) {
            return ((r3.m8) message).c();
        }
        if (message instanceof r3.g7) {
            return ((r3.g7) message).c();
        }
        if (message instanceof r3.j7) {
            return ((r3.j7) message).c();
        }
        throw sneakyThrow(new ClassNotFoundException(String.valueOf(message)));
    }

    /**
     * The kind codes 0, 1 and 2 follow the same subtype split as peerId below. An unknown subtype
     * is thrown undeclared.
     */
    public static final TargetPeer toTargetPeer(r3.g9 peer) {
        if (peer instanceof r3.m9) {
            return new TargetPeer(((r3.m9) peer).c(), 0);
        }
        if (peer instanceof r3.i9) {
            return new TargetPeer(((r3.i9) peer).c(), 1);
        }
        if (peer instanceof r3.h9) {
            return new TargetPeer(((r3.h9) peer).c(), 2);
        }
        throw sneakyThrow(new ClassNotFoundException(String.valueOf(peer)));
    }

    /**
     * Unlike its siblings, this declares the ClassNotFoundException it throws for an unknown
     * subtype or null.
     */
    public static final long extractId(r3.t0 item) throws ClassNotFoundException {
        if (item instanceof r3.s0) {
            return ((r3.s0) item).d();
        }
        if (item instanceof r3.v0) {
            return ((r3.v0) item).d();
        }
        if (item instanceof r3.u0) {
            return ((r3.u0) item).c();
        }
        if (item instanceof r3.x) {
            return ((r3.x) item).e();
        }
        if (item instanceof r3.z) {
            return ((r3.z) item).d();
        }
        if (item instanceof r3.y) {
            return ((r3.y) item).c();
        }
        throw new ClassNotFoundException(String.valueOf(item));
    }

    /**
     * r3.m9 stays positive, while r3.i9 and r3.h9 are negated. With c() == 42 both give -42, so
     * the sign separates only m9 from the other two.
     */
    public static final long peerId(r3.g9 peer) {
        if (peer instanceof r3.m9) {
            return ((r3.m9) peer).c();
        } else if (peer instanceof r3.i9) {
            return -((r3.i9) peer).c();
        } else {
            if (peer instanceof r3.h9) {
                return -((r3.h9) peer).c();
            }
            throw sneakyThrow(new ClassNotFoundException(String.valueOf(peer)));
        }
    }

    /**
     * Returns null both for null and for any r3.q2 that is not an r3.p2.
     */
    public static final r3.p2 asPhotoSize(r3.q2 size) {
        return size instanceof r3.p2 ? (r3.p2) size : null;
    }

    public static final PhotoAttachment.PhotoFile toPhotoFile(RemoteFile file) {
        if (file != null) {
            // Every wrapped file gets the same fixed zero and -1 arguments and the "jpg"
            // extension.
            return new PhotoAttachment.PhotoFile(0, 0, new AttachmentFile(-1, RemoteFilesManager.FileType.PHOTO, file, 0, "jpg"));
        }
        return null;
    }

    /**
     * The small variants read d() and the big ones read c(). Each yields null for a non-jf/non-d1
     * photo, for null, or for a size that isn't r3.p2.
     */
    public static final PhotoAttachment.PhotoFile smallPhotoFile(r3.kf photo) {
        if (photo instanceof r3.jf) {
            r3.q2 b = ((r3.jf) photo).d();
            r3.p2 it = asPhotoSize(b);
            RemoteFile remoteFile = null;
            if (it != null) {
                remoteFile = ApiConvertersKt.toRemoteFile(it);
            }
            return toPhotoFile(remoteFile);
        }
        return null;
    }

    public static final PhotoAttachment.PhotoFile smallPhotoFile(r3.e1 photo) {
        if (photo instanceof r3.d1) {
            r3.q2 b = ((r3.d1) photo).d();
            r3.p2 it = asPhotoSize(b);
            RemoteFile remoteFile = null;
            if (it != null) {
                remoteFile = ApiConvertersKt.toRemoteFile(it);
            }
            return toPhotoFile(remoteFile);
        }
        return null;
    }

    public static final PhotoAttachment.PhotoFile bigPhotoFile(r3.kf photo) {
        if (photo instanceof r3.jf) {
            r3.q2 b = ((r3.jf) photo).c();
            r3.p2 it = asPhotoSize(b);
            RemoteFile remoteFile = null;
            if (it != null) {
                remoteFile = ApiConvertersKt.toRemoteFile(it);
            }
            return toPhotoFile(remoteFile);
        }
        return null;
    }

    public static final PhotoAttachment.PhotoFile bigPhotoFile(r3.e1 photo) {
        if (photo instanceof r3.d1) {
            r3.q2 b = ((r3.d1) photo).c();
            r3.p2 it = asPhotoSize(b);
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
        throw (T) thrown;
    }
}
