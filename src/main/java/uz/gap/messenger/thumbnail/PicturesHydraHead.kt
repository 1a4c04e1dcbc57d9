package uz.gap.messenger.thumbnail

import android.graphics.Bitmap
import android.net.Uri
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import uz.gap.messenger.media.attachment.PhotoAttachment
import uz.gap.messenger.thumbnail.BitmapHunter.BitmapRequestOptions

/** Whole photos of messages and profiles, for the full-screen gallery and notifications. */
object PicturesHydraHead {

    /** Downloads [photo] if it is not cached yet, then decodes it as [options] asks, off the main thread. */
    fun load(photo: PhotoAttachment.PhotoFile, options: BitmapRequestOptions): Single<Bitmap> =
        RemoteFilesManager.download(photo.file, RemoteFilesManager.FileType.PHOTO)
            .flatMap { PictureLoader.bitmapHunter.load(Uri.fromFile(it), options) }
            .subscribeOn(Schedulers.io())
}
