/*
 * Produces preview bitmaps for video messages from one of three sources named in the request: an
 * already cached preview photo, a frame taken from the downloaded video, or a small thumb shown
 * blurred. Each source becomes an Rx chain. The chain downloads through RemoteFilesManager and
 * decodes through BitmapHunter on a two-thread pool, then delivers on the images scheduler. It
 * stores the bitmap under the request's cache key and then calls the callback. While a chain runs,
 * its Disposable sits in runningTasks under the source file's cache path, which is how
 * cancelThumnailTask finds and stops it.
 */
package uz.gap.messenger.thumbnail;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import uz.gap.messenger.ext.AutoDownloadSettings;
import uz.gap.messenger.media.attachment.AttachmentFile;
import uz.gap.messenger.media.attachment.MediaAttachment;
import uz.gap.messenger.media.attachment.VideoAttachment;
import uz.gap.messenger.thumbnail.BitmapHunter.BitmapRequestOptions;
import uz.gap.messenger.thumbnail.BitmapHunter.BitmapRequestOptions.Source;

public final class VideoThumbnailSource implements ThumbnailSource {

    private final BitmapHunter bitmapHunter;
    /**
     * Live subscriptions keyed by the cache-file path of the file being loaded. An entry is added
     * on subscribe and removed in doFinally, so cancel only finds chains that have not ended yet.
     * Two requests on the same file share one key, and the later put replaces the earlier
     * Disposable.
     */
    private final HashMap<String, Disposable> runningTasks;
    private final ExecutorService executors;
    private final Lazy<Scheduler> schedulers;

    public VideoThumbnailSource(BitmapHunter bitmapHunter) {
        this.bitmapHunter = bitmapHunter;
        this.runningTasks = new HashMap<>();
        this.executors = Executors.newFixedThreadPool(2);
        // The pool is wrapped in a Scheduler only on the first load. All work subscribed through
        // it shares these two threads.
        this.schedulers = LazyKt.lazy(new Function0<Scheduler>() {
            @Override
            public Scheduler invoke() {
                return Schedulers.from(executors);
            }
        });
    }

    @Override
    public void loadThumbnailAsync(final long messageId,
                                   final MediaAttachment media,
                                   final BitmapRequestOptions request,
                                   final Function2<? super Bitmap, ? super File, Unit> onComplete) {

        // Non-video media or a non-video source is ignored, and onComplete is never called.
        if (!(media instanceof VideoAttachment)) return;
        if (!(request.getSource() instanceof Source.Video)) return;
        final Source.Video sources = (Source.Video) request.getSource();
        //если фото-превью уже есть в кеше, тогда загружаем миниатюру из него
        if (RemoteFilesManager.INSTANCE.isAlreadyCached(sources.getPhoto())) {

            // With a cached preview photo nothing else is loaded: the method returns after
            // subscribing, so neither the video nor the blurred thumb is fetched.
            final AttachmentFile attachment = sources.getPhoto();

            final Single<Bitmap> download = RemoteFilesManager.INSTANCE.download(attachment, RemoteFilesManager.FileType.PHOTO)
                    .flatMap(new Function<File, Single<Bitmap>>() {
                        @Override
                        public Single<Bitmap> apply(File file) {
                            Uri uri = Uri.fromFile(file);
                            return bitmapHunter.load(uri, request);
                        }
                    })
                    .subscribeOn(getSchedulers())
                    .observeOn(PictureLoader.INSTANCE.getImagesScheduler())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // onSubscribe is delivered before any result, so the entry exists
                            // before the chain can finish. doFinally removes it on success, error
                            // or dispose.
                            runningTasks.put(attachment.getCacheFile().getPath(), disposable);
                        }
                    })
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            runningTasks.remove(attachment.getCacheFile().getPath());
                        }
                    });

            download.subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            bitmapHunter.putBitmap(request.getCacheKey(), bitmap);
                            onComplete.invoke(bitmap, attachment.getCacheFile());
                        }
                    },
                    timber.log.Timber::e);

            return;
        }
        //если видео уже в кеше или включена автозагрузка, тогда скачиваем его и создаем миниатюру
        if (RemoteFilesManager.INSTANCE.isAlreadyCached(sources.getVideo()) || (request.getPeer() != null && AutoDownloadSettings.isEnabledForPeer(RemoteFilesManager.FileType.VIDEO, request.getPeer().getType()))) {

            // Reached when the photo is not cached and either the video is cached or auto-download
            // is on for the peer's type. A null peer counts as auto-download off. This branch does
            // not return, so the thumb below may load at the same time.
            final AttachmentFile attachment = sources.getVideo();
            final Single<Bitmap> download = RemoteFilesManager.INSTANCE.download(attachment, RemoteFilesManager.FileType.VIDEO)
                    .flatMap(new Function<File, Single<File>>() {
                        @Override
                        public Single<File> apply(final File file) {
                            return Single.fromCallable(new Callable<File>() {
                                @Override
                                public final File call() throws IOException {
                                    // If no frame can be made and this yields null, compress
                                    // throws. fromCallable turns that into an error, which
                                    // Timber::e logs, and the callback is not called.
                                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                                    // The frame overwrites the preview photo's cache file (append
                                    // false truncates it) as JPEG at quality 100. That path is
                                    // what the next step decodes.
                                    FileOutputStream out = new FileOutputStream(sources.getPhoto().getCacheFile(), false);
                                    try {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    } finally {
                                        // Closing in finally releases the stream even when
                                        // compress throws.
                                        out.close();
                                    }
                                    return sources.getPhoto().getCacheFile();
                                }
                            })
                                    .subscribeOn(getSchedulers());
                        }
                    })
                    .flatMap(new Function<File, Single<Bitmap>>() {
                        @Override
                        public Single<Bitmap> apply(File file) {
                            Uri uri = Uri.fromFile(file);
                            return bitmapHunter.load(uri, request);
                        }
                    })
                    .subscribeOn(getSchedulers())
                    .observeOn(PictureLoader.INSTANCE.getImagesScheduler())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // Keyed by the video's path, not by the photo file the frame was
                            // written to, so cancel reaches this chain through sources.getVideo().
                            runningTasks.put(attachment.getCacheFile().getPath(), disposable);
                        }
                    })
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            runningTasks.remove(attachment.getCacheFile().getPath());
                        }
                    });

            download.subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            // Storing under the cache key here is what lets the thumb branch's
                            // isCached check drop a blurred result that arrives later.
                            bitmapHunter.putBitmap(request.getCacheKey(), bitmap);
                            // The callback gets the video's cache file, although the bitmap was
                            // decoded from the written photo file.
                            onComplete.invoke(bitmap, attachment.getCacheFile());
                        }
                    },
                    timber.log.Timber::e);
        }
        // Also runs after the video branch, so both chains may be in flight for one request. The
        // order they finish in decides the order of callbacks.
        final AttachmentFile thumbFile = sources.getThumb();
        if (thumbFile != null) {
            final AttachmentFile attachment = thumbFile;
            final Single<Bitmap> download = RemoteFilesManager.INSTANCE.download(attachment, RemoteFilesManager.FileType.PHOTO)
                    .flatMap(new Function<File, Single<Bitmap>>() {
                        @Override
                        public Single<Bitmap> apply(File file) {
                            // The thumb is decoded with the request's options plus a blur radius
                            // of 20.
                            return bitmapHunter.load(Uri.fromFile(file), request.withBlurRadius(20));
                        }
                    })
                    .subscribeOn(getSchedulers())
                    .observeOn(PictureLoader.INSTANCE.getImagesScheduler())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            runningTasks.put(attachment.getCacheFile().getPath(), disposable);
                        }
                    })
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            runningTasks.remove(attachment.getCacheFile().getPath());
                        }
                    });

            download.subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            //если картинка уже есть в кеше, то миниатюру не ставлю
                            if (bitmapHunter.isCached(request.getCacheKey())) return;
                            // The check only covers one order. If the thumb finishes first, it is
                            // stored and passed on, and the video frame later overwrites it under
                            // the same key.
                            bitmapHunter.putBitmap(request.getCacheKey(), bitmap);
                            onComplete.invoke(bitmap, attachment.getCacheFile());
                        }
                    },
                    timber.log.Timber::e);
        }
    }

    /**
     * Builds the lazy scheduler on the first call; every chain above subscribes through it.
     */
    private final Scheduler getSchedulers() {
        return schedulers.getValue();
    }

    /**
     * Stops the loads this request started: the preview photo, the video and its thumb.
     */
    @Override
    public void cancelThumnailTask(BitmapRequestOptions request) {
        // Requests without a video source have no tasks here.
        if (!(request.getSource() instanceof Source.Video)) return;
        Source.Video sources = (Source.Video) request.getSource();
        for (AttachmentFile file : new AttachmentFile[]{sources.getPhoto(), sources.getVideo(), sources.getThumb()}) {
            // Each task is removed from the map before it is disposed. A null file, such as a
            // missing thumb, is skipped.
            Disposable task = file != null ? runningTasks.remove(file.getCacheFile().getPath()) : null;
            if (task != null) task.dispose();
        }
    }

}
