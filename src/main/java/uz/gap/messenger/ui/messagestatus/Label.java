package uz.gap.messenger.ui.messagestatus;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import uz.gap.messenger.ext.ExtensionsKt;

/**
 * A piece of text laid out once: fitting it to a width wraps it there and sizes the bounds to the
 * text, so {@link #getLeftOffset()} is its width and {@link #getTopOffset()} its height.
 */
public class Label extends UiComponent {
    private final CharSequence text;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout layout;

    public Label(CharSequence text) {
        super();
        this.text = text;
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /**
     * Wraps the text at the bounds' width (unlimited when 0) and takes the size of the result.
     */
    @Override
    protected boolean onFitToSize() {
        int available = getBounds().width();
        int desired = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        int width = available > 0 ? Math.min(desired, available) : desired;
        layout = new StaticLayout(text, paint, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        int used = 0;
        for (int line = 0; line < layout.getLineCount(); line++) {
            used = Math.max(used, (int) Math.ceil(layout.getLineWidth(line)));
        }
        ExtensionsKt.extendRectRight(getBounds(), used);
        ExtensionsKt.extendRectBottom(getBounds(), layout.getHeight());
        return true;
    }

    public int getLeftOffset() {
        return getBounds().width();
    }

    public int getTopOffset() {
        return getBounds().height();
    }

    /** The width of the last line, where a trailing component may still fit. */
    public int getLastLineWidth() {
        return layout == null || layout.getLineCount() == 0 ? 0 : (int) Math.ceil(layout.getLineWidth(layout.getLineCount() - 1));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (layout != null) {
            layout.draw(canvas);
        }
    }
}
