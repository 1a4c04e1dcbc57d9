/*
 * Builds the rounded background for date headers. HeaderItemDecoration runs it once through a lazy
 * property, using the given context for the dp-to-pixel conversion.
 */
package uz.gap.messenger.ui.conversation.cells;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import uz.gap.messenger.ext.ViewExtKt;

final class HeaderBackgroundFactory extends Lambda<GradientDrawable> implements Function0<GradientDrawable> {
    final Context context;

    HeaderBackgroundFactory(Context context) {
        // Arity 0 marks it as a Kotlin function with no parameters.
        super(0);
        this.context = context;
    }

    @Override
    public final GradientDrawable invoke() {
        GradientDrawable drawable = new GradientDrawable();
        // The corner radius is DATE_HEADER_RADIUS in dp, which is half of 20, so 10dp.
        drawable.setCornerRadius(ViewExtKt.dpToPx(context, HeaderItemDecoration.Companion.getDATE_HEADER_RADIUS()));
        drawable.setColor(0x4D000000);
        return drawable;
    }
}
