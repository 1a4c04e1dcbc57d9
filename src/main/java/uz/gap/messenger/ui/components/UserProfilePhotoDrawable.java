/*
 * Draws a round profile picture, or the avatar drawable while no usable picture is set. The
 * avatar's invalidate and schedule requests pass through this drawable's callback, so its redraws
 * reach this drawable's host. Alpha and color filter are kept on one paint and applied by drawing
 * into a layer. onBoundsChange keeps the avatar's bounds and the circular clip in step. The
 * picture comes from setPicture or from the observer; the photo is only stored.
 */
package uz.gap.messenger.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import uz.gap.messenger.media.attachment.PhotoAttachment;
import uz.gap.messenger.thumbnail.PictureLoaded;

/**
 * A round profile photo. Until the {@link #getPicture() picture} of the {@link #getPhoto() photo}
 * is loaded, the avatar with the initials of the user or chat is drawn in its place.
 */
public class UserProfilePhotoDrawable extends Drawable implements Drawable.Callback {
    private final AvatarDrawable avatar;
    private final Paint layerPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path clip = new Path();
    private PhotoAttachment.PhotoFile photo;
    private Bitmap picture;
    /**
     * A null delivery clears the picture, so the avatar is drawn again.
     */
    private final Observer<PictureLoaded> pictureObserver = loaded -> setPicture(loaded == null ? null : loaded.getPicture());

    public UserProfilePhotoDrawable(Context context) {
        avatar = new AvatarDrawable(context);
        // Without this callback the avatar's own invalidations would go nowhere.
        avatar.setCallback(this);
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        // A layer is only needed when alpha or a filter must be applied to the whole composed
        // result. Otherwise a plain save is enough to undo the clip.
        boolean layer = layerPaint.getAlpha() < 255 || layerPaint.getColorFilter() != null;
        int count = layer ? canvas.saveLayer(new RectF(bounds), layerPaint) : canvas.save();
        Bitmap shown = picture;
        // A recycled bitmap cannot be drawn, so the avatar is drawn in its place.
        if (shown != null && !shown.isRecycled()) {
            canvas.clipPath(clip);
            // A null source rectangle scales the whole bitmap to the bounds, so a non-square
            // picture is stretched before the circle clips it.
            canvas.drawBitmap(shown, null, bounds, bitmapPaint);
        } else {
            avatar.draw(canvas);
        }
        // This undoes the clip and composites the layer with the alpha and filter.
        canvas.restoreToCount(count);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        avatar.setBounds(bounds);
        clip.reset();
        // The radius is half the shorter side: bounds of 100×60 at the origin give a circle of
        // radius 30 centred at (50, 30).
        clip.addCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, Path.Direction.CW);
    }

    @Override
    public void setAlpha(int alpha) {
        layerPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        layerPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Pixels outside the circle stay transparent, so this drawable is never reported as
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }

    /** The initials drawn while there is no picture. */
    public AvatarDrawable getAvatar() {
        return avatar;
    }

    public AvatarDrawable getAvatarDrawable() {
        return getAvatar();
    }

    public AvatarDrawable getPlaceholder() {
        return getAvatar();
    }

    public AvatarDrawable placeholder() {
        return getAvatar();
    }

    /** The photo whose picture is shown, kept so a rebind can tell whether it changed. */
    @Nullable
    public PhotoAttachment.PhotoFile getPhoto() {
        return photo;
    }

    public void setPhoto(@Nullable PhotoAttachment.PhotoFile photo) {
        // No redraw is needed here, because draw reads only the picture.
        this.photo = photo;
    }

    @Nullable
    public Bitmap getPicture() {
        return picture;
    }

    public void setPicture(@Nullable Bitmap picture) {
        this.picture = picture;
        invalidateSelf();
    }

    /** Shows each loaded picture delivered to it. */
    public Observer<PictureLoaded> getPictureObserver() {
        return pictureObserver;
    }

    /** Where a photo load delivers its picture. */
    public Observer<PictureLoaded> imageTarget() {
        // This is the same observer as getPictureObserver.
        return pictureObserver;
    }
}
