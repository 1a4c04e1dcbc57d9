/*
 * Formats a length of time given in seconds as a clock-style string.
 */
package uz.gap.messenger.ext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeFormatKt {
    public static final String formatDuration(float seconds) {
        // From one hour up the hours field is shown, and below that only minutes and seconds. For
        // example, 3725.9 becomes 3725 whole seconds, formatted as 01:02:05, and 59.5 gives 00:59.
        if (seconds >= ((float) 3600)) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            // A duration, not a wall-clock time: no time zone offset may be added
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The int cast drops the fraction, and multiplying by a long keeps the millisecond
            // value from overflowing int.
            String strFormat = format.format(new Date(((int) seconds) * 1000L));
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(strFormat, "SimpleDateFormat(\"hh:mm:\u2026ate(sec.toInt() * 1000L))");
            return strFormat;
        }
        SimpleDateFormat format2 = new SimpleDateFormat("mm:ss", Locale.getDefault());
        format2.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strFormat2 = format2.format(new Date(((int) seconds) * 1000L));
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(strFormat2, "SimpleDateFormat(\"mm:ss\"\u2026ate(sec.toInt() * 1000L))");
        return strFormat2;
    }
}
