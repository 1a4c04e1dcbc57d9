/*
 * Formats Unix timestamps given in seconds into English labels, and uses Android's isToday to
 * replace the date with "Today".
 */
package uz.gap.messenger.ext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DateFormats {
    public static final Companion Companion = new Companion(null);
    private static final String[] MOUNTHS = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String formatMessageTime(int duration, int t) {
            // duration is in seconds and is shown as minutes and seconds, so 125 gives "02:05";
            // minutes are not capped at 59, so 3725 gives "62:05".
            String timeDuration = String.format(Locale.US, "%02d:%02d", duration / 60, duration % 60);
            // t is widened to long before the multiply, so the millisecond value cannot overflow
            // int; both formatters use the device's default time zone.
            String date = new SimpleDateFormat("dd.MMMM", Locale.US).format(new Date(t * 1000L));
            String time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(t * 1000L));
            if (android.text.format.DateUtils.isToday(t * 1000L)) {
                return timeDuration + ", Today at " + time;
            }
            return timeDuration + ", " + date + " at " + time;
        }

        public final String formatDay(int date) {
            if (android.text.format.DateUtils.isToday(date * 1000L)) {
                return "Today";
            }
            // For any day other than today this gives the month name and an unpadded day, such as
            // "March 5".
            String format = new SimpleDateFormat("MMMM d", Locale.US).format(new Date(date * 1000L));
            return format;
        }
    }
}
