package uz.gap.messenger.ext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata(mv = {1, 1, 13}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\u0018\0 \u00032\u00020\u0001:\u0001\u0003B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Luz/gap/messenger/ext/DateUtils;", "", "()V", "Companion", "app_release"})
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
            String timeDuration = new SimpleDateFormat("mm:ss", Locale.US).format(new Date(duration * 1000L));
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
            String format = new SimpleDateFormat("MMMM d", Locale.US).format(new Date(date * 1000L));
            return format;
        }
    }
}
