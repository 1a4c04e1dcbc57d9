/*
 * Shows the full-size bitmap of a gallery page once loaded, replacing the thumbnail on the same
 * PhotoView. It keeps only the PhotoView from its constructor arguments and draws each bitmap it
 * receives there.
 */
package uz.gap.messenger.ui.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;

import io.reactivex.functions.Consumer;

import uz.gap.messenger.ViewIds;
import uz.gap.messenger.ui.components.FlingLayout;

final class FullBitmapConsumer<T> implements Consumer<Bitmap> {
    final PhotoView $photoView;
    
    FullBitmapConsumer(PhotoView $photoView, ShareFullPhotoAdapter $container, FlingLayout $flingLayout, int $position, ViewGroup $root, View $captureResults) {
        this.$photoView = $photoView;
    }
    
    @Override
    public final void accept(Bitmap it) {
        // Logs the bitmap, then wraps it in a BitmapDrawable using the view's resources so it is
        // scaled for the screen density.
        timber.log.Timber.d("Gallery Message image full " + it, new Object[0]);
        ((PhotoView) $photoView.findViewById(ViewIds.photoView))
                .setImageDrawable(new BitmapDrawable($photoView.getResources(), it));
    }
}
