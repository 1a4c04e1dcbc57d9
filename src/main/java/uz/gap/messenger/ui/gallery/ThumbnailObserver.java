/*
 * Receives thumbnail results for one gallery page and draws a bitmap only when it belongs to that
 * page's message. The page's message and PhotoView are kept for this check; the other constructor
 * arguments are not stored.
 */
package uz.gap.messenger.ui.gallery;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.github.chrisbanes.photoview.PhotoView;

import uz.gap.messenger.ViewIds;
import uz.gap.messenger.dataLayer.MediaMessage;
import uz.gap.messenger.thumbnail.BitmapHunter;
import uz.gap.messenger.ui.components.FlingLayout;

final class ThumbnailObserver<T> implements Observer<BitmapHunter.BitmapLoaded> {
    final MediaMessage message;
    final PhotoView $photoView;
    
    ThumbnailObserver(MediaMessage $message, PhotoView $photoView, ShareFullPhotoAdapter $container, FlingLayout $flingLayout, int $position, ViewGroup $root, View $captureResults) {
        message = $message;
        this.$photoView = $photoView;
    }
    
    @Override
    public final void onChanged(BitmapHunter.BitmapLoaded it) {
        // Null updates are ignored.
        if (it != null) {
            Long messageId = it.getMessageId();
            long id = message.getId();
            // Results carry the id of the message they were loaded for, so a page for message 42
            // ignores a bitmap tagged 17. A result with no id is also ignored.
            if (messageId != null && messageId.longValue() == id) {
                ((PhotoView) $photoView.findViewById(ViewIds.photoView))
                        .setImageDrawable(new BitmapDrawable($photoView.getResources(), it.getBitmap()));
            }
        }
    }
}
