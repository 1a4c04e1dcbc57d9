package uz.gap.messenger.thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.net.Uri
import io.reactivex.Single
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.media.attachment.AttachmentFile
import java.io.IOException
import java.io.InputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Decodes pictures from file or content Uris at the size a request asks for, shapes them (centre
 * crop, circle, rounded corners, blur) and keeps the results in a memory cache bounded in bytes.
 */
class BitmapHunter(private val context: Context, private val cache: LruBitmapCache) {

    /** Decodes and shapes [uri] on subscription, on the subscriber's thread. */
    fun load(uri: Uri, options: BitmapRequestOptions): Single<Bitmap> = Single.fromCallable { render(uri, options) }

    fun render(uri: Uri, options: BitmapRequestOptions): Bitmap = transform(decode(uri, options), options)

    /** The picture's width and height in pixels, read without decoding it (0 x 0 for no picture). */
    fun size(uri: Uri): Pair<Int, Int> {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        return bounds.outWidth to bounds.outHeight
    }

    fun getBitmap(key: String): Bitmap? = cache.get(key)

    fun isCached(key: String): Boolean = cache.get(key) != null

    fun putBitmap(key: String, bitmap: Bitmap) = cache.put(key, bitmap)

    /**
     * Scales [bitmap] to the requested size (fitted, or centre-cropped for [BitmapRequestOptions.centerCrop]
     * and circles) and applies the requested blur, circle or corner radii.
     */
    fun transform(bitmap: Bitmap, options: BitmapRequestOptions): Bitmap {
        val crop = options.centerCrop || options.circleCrop
        val reqW = if (options.width > 0) options.width else bitmap.width
        val reqH = when {
            options.height > 0 -> options.height
            options.circleCrop -> reqW
            else -> (bitmap.height.toLong() * reqW / bitmap.width).toInt()
        }
        val scale = if (crop) max(reqW.toFloat() / bitmap.width, reqH.toFloat() / bitmap.height)
        else min(reqW.toFloat() / bitmap.width, reqH.toFloat() / bitmap.height)
        val outW = max(1, if (crop) reqW else (bitmap.width * scale).roundToInt())
        val outH = max(1, if (crop) reqH else (bitmap.height * scale).roundToInt())
        // The part of the source that fills the output: all of it, or its centre when cropping.
        val srcW = min(bitmap.width, (outW / scale).roundToInt())
        val srcH = min(bitmap.height, (outH / scale).roundToInt())
        val src = Rect((bitmap.width - srcW) / 2, (bitmap.height - srcH) / 2, (bitmap.width + srcW) / 2, (bitmap.height + srcH) / 2)
        var result = if (src.width() == outW && src.height() == outH && src.width() == bitmap.width && src.height() == bitmap.height) bitmap
        else Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888).also {
            Canvas(it).drawBitmap(bitmap, src, Rect(0, 0, outW, outH), Paint(Paint.FILTER_BITMAP_FLAG))
        }
        val radius = if (options.blurRadius > 0) options.blurRadius else if (options.blur) DEFAULT_BLUR else 0
        if (radius > 0) {
            // Shrinking by the radius and stretching back with filtering smears each pixel over it.
            val small = Bitmap.createScaledBitmap(result, max(1, outW / radius), max(1, outH / radius), true)
            result = Bitmap.createScaledBitmap(small, outW, outH, true)
        }
        val radii = options.cornerRadii
        if (options.circleCrop || (radii != null && radii.isNotEmpty())) {
            val shaped = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(result, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
            val canvas = Canvas(shaped)
            if (options.circleCrop) {
                canvas.drawCircle(outW / 2f, outH / 2f, min(outW, outH) / 2f, paint)
            } else {
                // Four radii (one per corner, clockwise from top-left) or the eight Path takes.
                val eight = if (radii!!.size >= 8) radii.copyOf(8) else FloatArray(8) { radii[(it / 2) % radii.size] }
                canvas.drawPath(Path().apply { addRoundRect(RectF(0f, 0f, outW.toFloat(), outH.toFloat()), eight, Path.Direction.CW) }, paint)
            }
            result = shaped
        }
        return result
    }

    /** Decodes at the smallest power-of-two reduction that still covers the requested size. */
    private fun decode(uri: Uri, options: BitmapRequestOptions): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("$uri is not a picture")
        val wantW = if (options.width > 0) options.width else bounds.outWidth
        val wantH = if (options.height > 0) options.height else if (options.circleCrop) wantW else 1
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= wantW && bounds.outHeight / (sample * 2) >= wantH) sample *= 2
        return open(uri).use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample }) }
            ?: throw IOException("$uri couldn't be decoded")
    }

    private fun open(uri: Uri): InputStream =
        context.contentResolver.openInputStream(uri) ?: throw IOException("$uri couldn't be opened")

    /**
     * How a picture is wanted: [width] × [height] pixels (a height of 0 keeps the aspect ratio),
     * fitted or [centerCrop]ped, cut to a circle or rounded by [cornerRadii], blurred by [blur]
     * or [blurRadius] pixels. [source] names the files (or place) the picture comes from, [peer]
     * the dialog it is shown in; [key] overrides the memory-cache key built from all these.
     */
    data class BitmapRequestOptions @JvmOverloads constructor(
        val width: Int,
        val height: Int = 0,
        val cornerRadii: FloatArray? = null,
        val circleCrop: Boolean = false,
        val centerCrop: Boolean = false,
        val blur: Boolean = false,
        val blurRadius: Int = 0,
        val source: Source? = null,
        val peer: TargetPeer? = null,
        val key: String? = null
    ) {
        val cacheKey: String
            get() = key ?: "${source?.cacheId}@${width}x$height" +
                    "${if (centerCrop) "c" else ""}${if (circleCrop) "o" else ""}${cornerRadii?.joinToString(",") ?: ""}" +
                    "${if (blur) "b" else ""}$blurRadius"

        /** The same request blurred by [radius] pixels, for the low-quality pass shown first. */
        fun withBlurRadius(radius: Int) = copy(blurRadius = radius)

        /** Where the picture comes from; each kind is drawn by its ThumbnailSource. */
        sealed class Source {
            abstract val cacheId: String

            /** A chat photo: its largest size and a small one shown first. */
            class Photo(val largestPhotoFile: AttachmentFile, val lowQualityPhotoFile: AttachmentFile) : Source() {
                override val cacheId get() = largestPhotoFile.name
            }

            /** A photo of the shared-media list, never downloaded automatically. */
            class SharedPhoto(val largestPhotoFile: AttachmentFile, val lowQualityPhotoFile: AttachmentFile) : Source() {
                override val cacheId get() = "shared:" + largestPhotoFile.name
            }

            /** A video, the local photo a frame of it is saved to, and the thumb sent with it. */
            class Video(val video: AttachmentFile, val photo: AttachmentFile, val thumb: AttachmentFile?) : Source() {
                override val cacheId get() = video.name
            }

            /** The map around a shared location. */
            class Location(val lat: Double, val lng: Double) : Source() {
                override val cacheId get() = "location:${lat}x$lng"
            }

            /** A photo file and a smaller version of it. */
            class Files(val original: AttachmentFile, val thumbnail: AttachmentFile) : Source() {
                override val cacheId get() = original.name
            }
        }
    }

    /** A thumbnail made for the message [messageId]. */
    data class BitmapLoaded(val messageId: Long?, val bitmap: Bitmap)

    companion object {
        private const val DEFAULT_BLUR = 8
    }
}

/** A loaded profile picture. */
data class PictureLoaded(val picture: Bitmap)
