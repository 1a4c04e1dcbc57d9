/*
 * Contract for loading a message attachment's thumbnail off the caller's thread, reporting the
 * bitmap and the file it came from through a callback, and for cancelling loads started for a
 * request.
 */
package uz.gap.messenger.thumbnail;

import android.graphics.Bitmap;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import uz.gap.messenger.media.attachment.MediaAttachment;

public abstract interface ThumbnailSource {

    public abstract void loadThumbnailAsync(long messageId, MediaAttachment media,
            BitmapHunter.BitmapRequestOptions request,
            Function2<? super Bitmap, ? super File, Unit> onComplete);

    public abstract void cancelThumnailTask(BitmapHunter.BitmapRequestOptions request);
}
