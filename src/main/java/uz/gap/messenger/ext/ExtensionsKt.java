/*
 * In-place geometry helpers that rebuild Rect and RectF edges from their left and top, plus a
 * color lookup by resource id.
 */
package uz.gap.messenger.ext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

public final class ExtensionsKt {
    public static final void enlargeRect(Rect rect, int extra) {
        int left = rect.left;
        // The right edge becomes left + extra, so the width becomes extra, and the bottom moves
        // down by extra: with left 10, bottom 40 and extra 5, right becomes 15 and bottom becomes
        // 45.
        rect.set(left, rect.top, left + extra, rect.bottom + extra);
    }

    public static final void extendRectRight(Rect rect, int extra) {
        int left = rect.left;
        rect.set(left, rect.top, left + extra, rect.bottom);
    }

    public static final void extendRectBottom(Rect rect, int extra) {
        int left = rect.left;
        int top = rect.top;
        // The height becomes extra no matter what the old bottom was.
        rect.set(left, top, rect.right, top + extra);
    }

    public static final void enlargeRectF(RectF rect, float extra) {
        float left = rect.left;
        // Works like extendRectRight but for floats: only the right edge changes, and it is set to
        // left + extra.
        rect.set(left, rect.top, left + extra, rect.bottom);
    }

    public static final void extendRectFBottom(RectF rect, float extra) {
        float left = rect.left;
        float top = rect.top;
        rect.set(left, top, rect.right, top + extra);
    }

    public static final int getColor(int id, Context context) {
        return ContextCompat.getColor(context, id);
    }
}
