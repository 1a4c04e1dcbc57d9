/*
 * Loads a photo attachment's thumbnail in up to two passes: the full-size photo when
 * RemoteFilesManager already has it or the peer's auto-download setting for photos allows it, and
 * a low-quality preview on every call that passes the type checks. Each pass downloads through
 * RemoteFilesManager, decodes with BitmapHunter, stores the bitmap under the request's cache key
 * and calls onComplete on the main thread with the bitmap and its cache file. Handles for running
 * passes sit in runningTasks keyed by cache file path, which cancelThumnailTask uses to stop both
 * passes of a request.
 */
package uz.gap.messenger.thumbnail;

import android.graphics.Bitmap;
import android.net.Uri;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import uz.gap.messenger.ext.AutoDownloadSettings;
import uz.gap.messenger.media.attachment.AttachmentFile;
import uz.gap.messenger.media.attachment.MediaAttachment;
import uz.gap.messenger.media.attachment.PhotoAttachment;

public final class PhotoThumbnailSource implements ThumbnailSource {
    private final BitmapHunter bitmapHunter;
    /**
     * Cache file path to the subscription of the pass loading that file; an entry is added when a
     * pass is subscribed and removed when it ends or is cancelled.
     */
    private final HashMap<String, Disposable> runningTasks;
    private final ExecutorService executors;
    private final Lazy<Scheduler> schedulers$delegate;

    public PhotoThumbnailSource(BitmapHunter bitmapHunter) {
        this.bitmapHunter = bitmapHunter;
        runningTasks = new HashMap<>();
        // Each instance owns two worker threads that every pipeline is subscribed on; the
        // Scheduler wrapping them is built on first use in getSchedulers.
        executors = Executors.newFixedThreadPool(2);
        schedulers$delegate = LazyKt.lazy(() -> Schedulers.from(executors));
    }

    @java.lang.Override
    public void loadThumbnailAsync(long messageId, MediaAttachment media,
            BitmapHunter.BitmapRequestOptions request,
            Function2<? super Bitmap, ? super File, Unit> onComplete) {
        // Calls with another attachment kind or request source return without starting anything or
        // calling onComplete.
        if (!(media instanceof PhotoAttachment)) {
            return;
        }
        if (!(request.getSource() instanceof BitmapHunter.BitmapRequestOptions.Source.Photo)) {
            return;
        }
        BitmapHunter.BitmapRequestOptions.Source.Photo source =
                (BitmapHunter.BitmapRequestOptions.Source.Photo) request.getSource();
        AttachmentFile largestPhotoFile = source.getLargestPhotoFile();
        AttachmentFile lowQualityPhotoFile = source.getLowQualityPhotoFile();
        // The full-size photo is loaded only if it is already downloaded or auto-download allows it
        if (RemoteFilesManager.INSTANCE.isAlreadyCached(largestPhotoFile)
                || (request.getPeer() != null && AutoDownloadSettings.isEnabledForPeer(RemoteFilesManager.FileType.PHOTO, request.getPeer().getType()))) {
            // The full-size pass is subscribed first, but both passes run at the same time and
            // either may finish first.
            Single<Bitmap> largestTask = RemoteFilesManager.INSTANCE.download(largestPhotoFile, RemoteFilesManager.FileType.PHOTO).flatMap(new Function<File, Single<Bitmap>>() {
                @Override
                public Single<Bitmap> apply(File file) {
                    Uri uri = Uri.fromFile(file);
                    return bitmapHunter.load(uri, request);
                }
            }).subscribeOn(getSchedulers()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
                @Override
                public void accept(Disposable disposable) {
                    // doOnSubscribe sits downstream of subscribeOn, so this runs on the thread
                    // calling loadThumbnailAsync, before the download starts.
                    String path = largestPhotoFile.getCacheFile().getPath();
                    runningTasks.put(path, disposable);
                }
            }).doFinally(new Action() {
                @Override
                public void run() {
                    // Runs after the result or error reaches the main thread, or on disposal, so a
                    // finished pass leaves the map.
                    runningTasks.remove(largestPhotoFile.getCacheFile().getPath());
                }
            });
            // Download or decode errors are only logged through Timber, and onComplete is not
            // called for that pass.
            largestTask.subscribe(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    // Caching before the callback means a preview that finishes later finds the
                    // key cached and is dropped.
                    bitmapHunter.putBitmap(request.getCacheKey(), bitmap);
                    onComplete.invoke(bitmap, largestPhotoFile.getCacheFile());
                }
            }, timber.log.Timber::e);
        }
        // The preview pass starts whether or not the full-size pass ran.
        Single<Bitmap> lowQualityTask = RemoteFilesManager.INSTANCE.download(lowQualityPhotoFile, RemoteFilesManager.FileType.PHOTO).flatMap(new Function<File, Single<Bitmap>>() {
            @Override
            public Single<Bitmap> apply(File file) {
                Uri uri = Uri.fromFile(lowQualityPhotoFile.getCacheFile());
                // The preview is decoded with adjusted request options
                return bitmapHunter.load(uri, request.withBlurRadius(20));
            }
        }).subscribeOn(getSchedulers()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                String path = lowQualityPhotoFile.getCacheFile().getPath();
                runningTasks.put(path, disposable);
            }
        }).doFinally(new Action() {
            @Override
            public void run() {
                runningTasks.remove(lowQualityPhotoFile.getCacheFile().getPath());
            }
        });
        lowQualityTask.subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                // The preview must not replace an already cached full-size bitmap
                if (!bitmapHunter.isCached(request.getCacheKey())) {
                    bitmapHunter.putBitmap(request.getCacheKey(), bitmap);
                    // If the preview lands first the caller gets it now, and the full-size bitmap
                    // later replaces it under the same key, so onComplete can be called twice.
                    onComplete.invoke(bitmap, lowQualityPhotoFile.getCacheFile());
                }
            }
        }, timber.log.Timber::e);
    }

    @java.lang.Override
    public void cancelThumnailTask(BitmapHunter.BitmapRequestOptions request) {
        // Only requests with a Photo source are cancelled here; the attachment type is not
        // checked.
        if (!(request.getSource() instanceof BitmapHunter.BitmapRequestOptions.Source.Photo)) {
            return;
        }
        BitmapHunter.BitmapRequestOptions.Source.Photo source =
                (BitmapHunter.BitmapRequestOptions.Source.Photo) request.getSource();
        AttachmentFile largestPhotoFile = source.getLargestPhotoFile();
        AttachmentFile lowQualityPhotoFile = source.getLowQualityPhotoFile();
        // A null result means that pass already finished or never started; disposing stops its
        // onComplete and runs doFinally, whose remove is then a no-op.
        Disposable largestTask = runningTasks.remove(largestPhotoFile.getCacheFile().getPath());
        if (largestTask != null) {
            largestTask.dispose();
        }
        Disposable lowQualityTask = runningTasks.remove(lowQualityPhotoFile.getCacheFile().getPath());
        if (lowQualityTask != null) {
            lowQualityTask.dispose();
        }
    }

    /**
     * LazyKt.lazy uses synchronized initialization by default, so one Scheduler wraps the pool for
     * the life of the instance.
     */
    private final Scheduler getSchedulers() {
        return schedulers$delegate.getValue();
    }
}
