/*
 * Resolves colors and drawables from resource ids and applies tints; the View overloads only fetch
 * the view's Context and delegate.
 */
package uz.gap.messenger.ext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public final class ViewUtils {
    public static final int getColor(View view, int id) {
        Context context = view.getContext();
        return getColor(context, id);
    }

    public static final int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static final Drawable getTintedDrawable(View view, int drawableId, int tintColor) {
        Context context = view.getContext();
        return getTintedDrawable(context, drawableId, tintColor);
    }

    public static final Drawable getTintedDrawable(Context context, int drawableId, int tintColor) {
        // AppCompatResources also loads vector drawables on older Android versions, and wrapping
        // lets DrawableCompat apply the tint across versions.
        Drawable d = DrawableCompat.wrap(AppCompatResources.getDrawable(context, drawableId));
        DrawableCompat.setTint(d, tintColor);
        return d;
    }

    public static final Drawable tintDrawable(Drawable drawable, int color) {
        Drawable d = DrawableCompat.wrap(drawable);
        // Callers should use the returned drawable, which may be a wrapper around the one passed
        // in.
        DrawableCompat.setTint(d, color);
        return d;
    }
}
