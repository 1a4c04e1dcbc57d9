/*
 * Draws a loaded bitmap into a photo cell when it arrives from the picture loader. Each
 * BitmapLoaded carries a message id, and only one equal to this observer's message is drawn, so
 * bitmaps meant for other cells are ignored. After drawing, the observer works out the preview
 * file's cache path and passes that path and itself to PictureLoader.cancelBitmapTask.
 */
package uz.gap.messenger.ui.gallery;

import android.graphics.drawable.BitmapDrawable;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;

import java.io.File;

import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.MediaMessage;
import uz.gap.messenger.thumbnail.BitmapHunter;
import uz.gap.messenger.thumbnail.PictureLoader;
import uz.gap.messenger.media.attachment.AttachmentFile;
import uz.gap.messenger.media.attachment.PhotoAttachment;

public final class PhotoLoadObserver implements Observer<BitmapHunter.BitmapLoaded> {
    final PhotoAttachment attachment;
    final SharedMediaPagedAdapter.ImageHolder holder;
    final MediaMessage message;

    PhotoLoadObserver(PhotoAttachment attachment, SharedMediaPagedAdapter.ImageHolder holder, MediaMessage message) {
        this.attachment = attachment;
        this.holder = holder;
        this.message = message;
    }

    @Override
    public void onChanged(BitmapHunter.BitmapLoaded bitmapLoaded) {
        String cachePath = null;
        // A null event gives a null id, which fails the check below and leaves the cell untouched.
        Long loadedId = bitmapLoaded != null ? bitmapLoaded.getMessageId() : null;
        long messageId = message.getId();
        if (loadedId != null && loadedId.longValue() == messageId) {
            timber.log.Timber.d("setting image with " + message.getId() + ", " + bitmapLoaded.getMessageId() + " on Holder", new Object[0]);
            AppCompatImageView imageView = (AppCompatImageView) holder.itemView.findViewById(ViewIds.imageViewPhoto);
            imageView.setImageDrawable(new BitmapDrawable(holder.itemView.getResources(), bitmapLoaded.getBitmap()));
            // Preview file, its attachment and its cache file may each be null; any null link
            // leaves cachePath null.
            PhotoAttachment.PhotoFile previewFile = attachment.getPreviewFile();
            if (previewFile != null) {
                AttachmentFile previewAttachment = previewFile.getAttachment();
                if (previewAttachment != null) {
                    File cacheFile = previewAttachment.getCacheFile();
                    if (cacheFile != null) {
                        cachePath = cacheFile.getPath();
                    }
                }
            }
            // ImageHolder makes the same call, with a null path, for the observer of its previous
            // bind.
            PictureLoader.INSTANCE.cancelBitmapTask(cachePath, this);
        }
    }
}
