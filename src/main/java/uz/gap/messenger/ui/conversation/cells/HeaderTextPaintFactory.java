/*
 * Builds the date header text paint: anti-aliased, 12dp text converted with the given context, and
 * a fixed color. HeaderItemDecoration runs it once through a lazy property.
 */
package uz.gap.messenger.ui.conversation.cells;

import android.content.Context;
import android.text.TextPaint;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import uz.gap.messenger.ext.ViewExtKt;

final class HeaderTextPaintFactory extends Lambda<TextPaint> implements Function0<TextPaint> {
    final Context context;

    HeaderTextPaintFactory(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final TextPaint invoke() {
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        // The size is converted to pixels for the context's density, so at a density of 3 it is
        // 36px.
        paint.setTextSize(ViewExtKt.dpToPx(context, Integer.valueOf(12)));
        paint.setColor(0xFFFFFFFF);
        return paint;
    }
}
