/*
 * Base for components that size themselves into a Rect and draw relative to it. Callers first call
 * fitToSize with the available size, which lets the subclass finish its bounds in onFitToSize.
 * They then call draw, which moves the canvas to the bounds' top-left corner and clips to them
 * before onDraw.
 */
package uz.gap.messenger.ui.messagestatus;

import android.graphics.Canvas;
import android.graphics.Rect;

import uz.gap.messenger.ext.ExtensionsKt;

public class UiComponent {

    private final Rect bounds;

    public UiComponent() {
        super();
        this.bounds = new Rect();
    }

    /**
     * Returns the subclass's result; MessageStatusInfo returns false when the width is zero.
     */
    public final boolean fitToSize(int width, int height) {
        ExtensionsKt.extendRectRight(bounds, width);
        ExtensionsKt.extendRectBottom(bounds, height);
        return onFitToSize();
    }

    // Subclasses provide the implementation.
    protected boolean onFitToSize() {
        // The base versions throw, so a subclass must override this and onDraw before fitToSize or
        // draw is used.
        throw new NullPointerException();
    }

    public void onBoundsChanged() {
    }

    public final Rect getBounds() {
        return this.bounds;
    }

    // Subclasses provide the implementation.
    public void onDraw(Canvas canvas) {
        throw new NullPointerException();
    }

    public final void draw(Canvas canvas) {
        // Nothing is drawn until the bounds have a size, for example before fitToSize.
        if (bounds.isEmpty()) {
            return;
        }

        int checkpoint = canvas.save();
        if (bounds.left != 0 || bounds.top != 0) {
            canvas.translate((float) bounds.left * 1f, (float) bounds.top * 1f);
        }
        // Clipping keeps onDraw's output inside the bounds, with 0,0 at their top-left corner.
        canvas.clipRect(0, 0, bounds.width(), bounds.height());
        onDraw(canvas);

        // Restoring to the saved count undoes both the translation and the clip.
        canvas.restoreToCount(checkpoint);
    }
}
