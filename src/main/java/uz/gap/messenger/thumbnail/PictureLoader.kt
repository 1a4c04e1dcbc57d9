package uz.gap.messenger.thumbnail

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uz.gap.messenger.GapApplication
import uz.gap.messenger.media.attachment.AttachmentFile
import uz.gap.messenger.media.attachment.MediaAttachment
import uz.gap.messenger.media.attachment.PhotoAttachment
import uz.gap.messenger.thumbnail.BitmapHunter.BitmapLoaded
import uz.gap.messenger.thumbnail.BitmapHunter.BitmapRequestOptions
import uz.gap.messenger.thumbnail.RemoteFilesManager.FileType
import uz.gap.messenger.util.LiveDataValueSetter
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap

/**
 * How a profile picture is wanted: a [size] × [size] square, cut to a circle when [rounded];
 * [options] replaces the square with its own size and settings.
 */
data class ImageRequest @JvmOverloads constructor(
    val rounded: Boolean,
    val size: Int,
    val options: BitmapRequestOptions? = null
) {
    fun toOptions(file: AttachmentFile?): BitmapRequestOptions =
        (options ?: BitmapRequestOptions(size, size, centerCrop = true)).copy(
            circleCrop = rounded,
            source = file?.let { BitmapRequestOptions.Source.Files(it, it) }
        )
}

/**
 * Thumbnails of message media and profile pictures, from the memory cache or loaded in the
 * background; results are handed out through LiveData so views can wait for them.
 */
object PictureLoader {

    val bitmapHunter = BitmapHunter(
        GapApplication.application,
        LruBitmapCache((Runtime.getRuntime().maxMemory() / 8).coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
    )

    private val thumbnailSources: List<ThumbnailSource> = listOf(
        PhotoThumbnailSource(bitmapHunter),
        SharedPhotoThumbnailSource(bitmapHunter),
        VideoThumbnailSource(bitmapHunter),
        LocationThumbnailLoader(bitmapHunter)
    )

    /** Thumbnail results by request cache key; touched on the main thread only. */
    private val thumbnailResults = HashMap<String, MutableLiveData<BitmapLoaded>>()

    /** Profile pictures being loaded, by request cache key. */
    private val pictureHolders = ConcurrentHashMap<String, ValueHolder<File, PictureLoaded>>()

    /** Where thumbnail results are delivered: the main thread, so they go straight into views. */
    val imagesScheduler: Scheduler get() = AndroidSchedulers.mainThread()

    /**
     * The thumbnail of [media] for [request] if it is in memory; otherwise null, and the loads
     * start: [observer] gets each result (a preview first, maybe the full picture later) while
     * [owner] is active. Loads still running for [previous], when it asked for another picture,
     * are cancelled. Main thread.
     */
    fun getCachedBitmapOrLoad(
        messageId: Long,
        media: MediaAttachment,
        request: BitmapRequestOptions,
        previous: BitmapRequestOptions?,
        owner: LifecycleOwner,
        observer: Observer<BitmapLoaded>
    ): Bitmap? {
        if (previous != null && previous.cacheKey != request.cacheKey) thumbnailSources.forEach { it.cancelThumnailTask(previous) }
        bitmapHunter.getBitmap(request.cacheKey)?.let { return it }
        thumbnailResults.values.removeAll { !it.hasObservers() }
        val results = thumbnailResults.getOrPut(request.cacheKey) { MutableLiveData() }
        results.observe(owner, observer)
        thumbnailSources.forEach { source ->
            source.loadThumbnailAsync(messageId, media, request) { bitmap, _ ->
                LiveDataValueSetter.set(results, BitmapLoaded(messageId, bitmap))
            }
        }
        return null
    }

    /** [observer] wants no more thumbnails (the one for [cachePath] has been shown). Main thread. */
    fun cancelBitmapTask(cachePath: String?, observer: Observer<BitmapLoaded>) {
        Timber.d("Thumbnail observer done with %s", cachePath)
        thumbnailResults.values.forEach { it.removeObserver(observer) }
        thumbnailResults.values.removeAll { !it.hasObservers() }
    }

    /**
     * The profile picture [photo] as [request] wants it: holding it at once when it is in memory,
     * otherwise filled once it is downloaded and decoded. The load stops when the last observer
     * leaves.
     */
    fun getPictureLiveData(photo: PhotoAttachment.PhotoFile, request: ImageRequest): ValueHolder<File, PictureLoaded> {
        val file = photo.file.cacheFile
        val options = request.toOptions(photo.file)
        val key = options.cacheKey
        bitmapHunter.getBitmap(key)?.let { return ValueHolder(file, PictureLoaded(it), true) }
        pictureHolders[key]?.takeUnless { it.isDestroyed }?.let { return it }
        val holder = ValueHolder<File, PictureLoaded>(file)
        val task = PicturesHydraHead.load(photo, options)
            .subscribeOn(Schedulers.io())
            .subscribe({
                bitmapHunter.putBitmap(key, it)
                pictureHolders.remove(key, holder)
                LiveDataValueSetter.set(holder, PictureLoaded(it))
            }, {
                Timber.w(it, "Picture %s not loaded", file)
                pictureHolders.remove(key, holder)
            })
        holder.setOnDestroyListener {
            task.dispose()
            pictureHolders.remove(key, holder)
        }
        holder.enableAutoDestroy()
        pictureHolders[key] = holder
        return holder
    }

    /** [observer] no longer shows [photo]; a load nobody else waits for stops. Main thread. */
    fun cancelPictureTask(photo: PhotoAttachment.PhotoFile?, observer: Observer<PictureLoaded>) {
        val prefix = (photo ?: return).file.name + "@"
        pictureHolders.filterKeys { it.startsWith(prefix) }.values.forEach { it.removeObserver(observer) }
    }

    /** A picture picked on the device, decoded as [request] wants it. */
    fun loadPictureFromUri(uri: Uri, request: ImageRequest): Single<Bitmap> =
        bitmapHunter.load(uri, request.toOptions(null)).subscribeOn(Schedulers.io())

    /**
     * Makes a photo to upload from [uri]: fitted into [width] × [height] (centre-cropped to it
     * with [crop]) and saved as JPEG in the photo attachments folder under [id].
     */
    fun createPhotoFromUri(uri: Uri, id: Long, width: Int, height: Int, crop: Boolean): Single<PhotoAttachment.PhotoFile> =
        Single.fromCallable {
            // Fitted means scaled down: a picture already within the size keeps its own.
            val (w, h) = bitmapHunter.size(uri)
            val fits = !crop && w in 1..width && h in 1..height
            val bitmap = bitmapHunter.render(uri, if (fits) BitmapRequestOptions(w, h) else BitmapRequestOptions(width, height, centerCrop = crop))
            val target = AttachmentFile.createFile(id, FileType.PHOTO, "jpg")
            FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            PhotoAttachment.PhotoFile(bitmap.width, bitmap.height, AttachmentFile(target.length(), FileType.PHOTO, null, id, "jpg"))
        }.subscribeOn(Schedulers.io())

    /** Stores the small picture the server sent inline, so it shows without a download. */
    fun saveThumbnail(file: File, bytes: ByteArray) {
        if (file.length() != bytes.size.toLong()) file.writeBytes(bytes)
    }
}
