/*
 * Builds map thumbnails for location attachments. A stored or freshly requested map file reference
 * is downloaded on the IO scheduler and decoded through BitmapHunter. A marker is drawn at its
 * center, then the request's transforms are applied. The result is cached and handed to the
 * callback on PictureLoader.imagesScheduler. runningTasks links loading and cancelling: loads
 * register their subscription under a "lat x lng" key, and cancellation disposes whatever is
 * stored under the same key.
 */
package uz.gap.messenger.thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import androidx.core.content.ContextCompat
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import codec.frame.Messages
import timber.log.Timber
import java.io.File
import java.io.IOException
import kotlin.math.roundToInt
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.dataLayer.MessagesStorage
import uz.gap.messenger.dataLayer.PersistentProperty
import uz.gap.messenger.ext.MessageConverters
import uz.gap.messenger.ext.getRemoteFile
import uz.gap.messenger.util.ByteHasher
import uz.gap.messenger.media.attachment.AttachmentFile
import uz.gap.messenger.media.attachment.LocationAttachment
import uz.gap.messenger.media.attachment.MediaAttachment
import uz.gap.messenger.media.attachment.RemoteFile
import uz.gap.messenger.thumbnail.BitmapHunter.BitmapRequestOptions
import uz.gap.messenger.thumbnail.RemoteFilesManager.FileType
import uz.gap.messenger.ui.conversation.ChatViewModel

class LocationThumbnailLoader constructor(private val bitmapHunter: BitmapHunter) : ThumbnailSource {

    /**
     * Holds one subscription per coordinate pair. A second load for the same coordinates
     * overwrites the first entry, so a cancel then reaches only the later one.
     */
    private val runningTasks = HashMap<String, Disposable>()
    /**
     * In dp. Converted to pixels through dpToPx for both the extra decode height and the drawn
     * marker.
     */
    private val markerSize = 56

    override fun cancelThumnailTask(request: BitmapRequestOptions) {
        val location = request.source as? BitmapRequestOptions.Source.Location ?: return
        // This key must match the one built in loadThumbnailAsync, or the running load is not
        // disposed.
        runningTasks.remove("${location.lat}x${location.lng}")?.dispose()
    }

    override fun loadThumbnailAsync(messageId: Long, media: MediaAttachment, request: BitmapRequestOptions, onComplete: (Bitmap, File) -> Unit) {
        // Loads that are not for location attachments, or whose source is not a location, return
        // without ever calling onComplete.
        if (media !is LocationAttachment) {
            return
        }

        val locationRequest = request.source as? BitmapRequestOptions.Source.Location ?: return
        // The file passed to onComplete is named from a 64-bit hash of the cache key, so the same
        // key always maps to the same file, not to the downloaded map file.
        val fakeRemoteFile = AttachmentFile(-1, FileType.PHOTO, null, ByteHasher.hash64(request.cacheKey), "jpg")
        val applicationContext = GapApplication.getInstance()

        getRemoteFile(locationRequest.lat, locationRequest.lng)
                .map { remoteFile ->
                    AttachmentFile(
                            -1,
                            FileType.PHOTO,
                            remoteFile,
                            0,
                            "jpg"
                    )
                }
                .flatMap { RemoteFilesManager.download(it, FileType.PHOTO) }
                .flatMap { mapFile ->
                    val requestOptions = request.copy(
                            height = request.height + applicationContext.dpToPx(markerSize),
                            blur = false,
                            circleCrop = false,
                            cornerRadii = floatArrayOf())
                    // The map is decoded taller by one marker height, with blur, circle crop and
                    // corner radii cleared. Those effects are then applied only once, by
                    // transform, after the marker is drawn. Example: a 200 px height at density 2
                    // asks for 200 + 112 = 312 px.
                    bitmapHunter.load(Uri.fromFile(mapFile), requestOptions)
                }
                .flatMap { mapBitmap -> decorateThumbnail(mapBitmap, request) }
                .subscribeOn(Schedulers.io())
                .observeOn(PictureLoader.imagesScheduler)
                .doOnSubscribe { disposable -> runningTasks["${locationRequest.lat}x${locationRequest.lng}"] = disposable }
                .doFinally {
                    // Runs on success, error or disposal, so finished loads leave no entry behind.
                    runningTasks.remove("${locationRequest.lat}x${locationRequest.lng}")
                }
                .subscribe({
                    // The result is cached under the request's key before onComplete runs.
                    bitmapHunter.putBitmap(request.cacheKey, it)
                    onComplete(it, fakeRemoteFile.cacheFile)
                }, { Timber.w(it, "No map thumbnail for %s", request.cacheKey) })
    }

    // Draws the map marker centered on top of the map bitmap
    private fun decorateThumbnail(bitmap: Bitmap, request: BitmapRequestOptions): Single<Bitmap> {
        val applicationContext = GapApplication.getInstance()
        val markerIcon = ContextCompat.getDrawable(applicationContext, R.drawable.ic_map_marker)
        if (markerIcon != null) {
            // The destination has the requested size. The map is drawn unscaled from the top-left
            // corner, so any part beyond request.width by request.height is clipped.
            val dest = Bitmap.createBitmap(request.width, request.height, bitmap.config)
            if (dest != null) {
                val size = applicationContext.dpToPx(markerSize)
                val left = (request.width - size) / 2
                // Centers the marker. Example: width 300, height 200 and a 112 px marker give left
                // 94 and top 44.
                val top = (request.height - size) / 2
                markerIcon.bounds = Rect(left, top, left + size, top + size)
                val canvas = Canvas(dest)
                canvas.drawBitmap(bitmap, Matrix(), null)
                markerIcon.draw(canvas)
                // Blur, crop and corners from the original request are applied here to the map
                // with its marker.
                return Single.just(bitmapHunter.transform(dest, request))
            } else {
                // Without a destination bitmap, the map is passed on without the marker and
                // without the request's transform.
                return Single.just(bitmap)
            }
        } else {
            // Without the marker drawable, the map is passed on undecorated and untransformed.
            return Single.just(bitmap)
        }
    }

    private fun getRemoteFile(lat: Double, lng: Double): Single<RemoteFile> {
        // The storage key puts longitude first, unlike the lat-first task key. The stored value is
        // the UTF-8 bytes of the remote file's key(), which is parsed back here. Any error from
        // the lookup or the parse falls through to requesting a fresh preview.
        return MessagesStorage.instance.findProperty("location@thumb:$lng" + "x" + lat)
                .toSingle()
                .map { property ->
                    val str = String(property.value, Charsets.UTF_8)
                    return@map str
                }
                .map { RemoteFile.CREATOR.parse(it) }
                .onErrorResumeNext { _: Throwable ->
                    // Not in storage: request the preview and store it for later lookups
                    GapApplication.getInstance().of(ChatViewModel::class.java)
                            .getLocationPreview(lat, lng)
                            .map { preview ->
                                // RxJava carries no nulls: a reply without a stored photo size
                                // fails the load instead.
                                val photoSize = (preview as? Messages.PhotoSizeBase)?.let { MessageConverters.asPhotoSize(it) }
                                (photoSize?.location as? Messages.FileLocation)?.getRemoteFile()
                                    ?: throw IOException("no map preview for $lat,$lng")
                            }
                            .doOnSuccess { remoteFile ->
                                // Only a found preview is stored, so a missing one is requested
                                // again on the next load.
                                MessagesStorage.instance.saveProperty(PersistentProperty("location@thumb:$lng" + "x" + lat, remoteFile.key().toByteArray()))
                            }
                }
    }
}

/**
 * Rounds to the nearest pixel. For example, 56 dp at density 2.75 gives 154 px.
 */
private fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()
