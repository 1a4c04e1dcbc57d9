/*
 * Small helpers for styled text: wrap text as a Spannable, lay a colour or style span over its
 * whole length, and join texts while keeping their spans.
 */
package uz.gap.messenger.ext;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import kotlin.jvm.internal.Intrinsics;

public final class SpannableKt {
    public static final Spannable toSpannable(CharSequence charSequence) {
        // Returns the same object when it is already Spannable, so the style helpers then add
        // spans to the caller's text in place; any other text is copied into a new
        // SpannableString.
        return charSequence instanceof Spannable ? (Spannable) charSequence : new SpannableString(charSequence);
    }

    public static final CharSequence withForegroundColor(CharSequence charSequence, int color) {
        Spannable spannable = toSpannable(charSequence);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), 0);
        return spannable;
    }

    public static final Spannable withStyle(CharSequence charSequence, int style) {
        Spannable spannable = toSpannable(charSequence);
        spannable.setSpan(new StyleSpan(style), 0, spannable.length(), 0);
        return spannable;
    }

    public static final CharSequence concat(CharSequence charSequence, CharSequence other) {
        // TextUtils.concat keeps the spans of both parts, which string concatenation would drop.
        CharSequence concatenated = TextUtils.concat(charSequence, other);
        Intrinsics.checkNotNullExpressionValue(concatenated, "TextUtils.concat(this, other)");
        return concatenated;
    }

    public static final CharSequence concatString(String str, CharSequence other) {
        CharSequence concatenated = TextUtils.concat(str, other);
        Intrinsics.checkNotNullExpressionValue(concatenated, "TextUtils.concat(this, other)");
        return concatenated;
    }
}
