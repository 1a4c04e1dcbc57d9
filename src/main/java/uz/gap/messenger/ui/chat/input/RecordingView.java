/*
 * Draws a voice recording status row: a pulsing signal image, a running elapsed-time text, and a
 * slide-to-cancel hint, all measured and placed by hand in a 56dp-high strip. startTimer starts
 * the pulse, records the start time and posts a runnable that reformats the elapsed time and
 * reposts itself about every 100 ms while isTimerEnded() is true. endTimer stops the pulse, clears
 * that flag and removes the pending runnable. Both go through getHandler(), which Android only
 * provides while the view is attached to a window, so they must be called on an attached view.
 */
package uz.gap.messenger.ui.chat.input;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import uz.gap.messenger.R;
import uz.gap.messenger.ext.ViewExtKt;

public final class RecordingView extends ViewGroup {
    // true while the timer is running; endTimer() clears it
    private boolean isTimerEnded = true;
    private final TextView cancelTextView;
    private final View signal;
    private TextView timerTextView;
    private Runnable timerRunnable;

    public RecordingView(Context context) {
        super(context);
        this.signal = new ImageView(context);
        ((ImageView) this.signal).setImageResource(R.drawable.signal_background);
        ViewExtKt.setCornerRadius(this.signal, 5);
        this.timerTextView = new TextView(context);
        this.timerTextView.setTextColor(-16777216);
        this.timerTextView.setGravity(16);
        this.cancelTextView = new TextView(context);
        this.cancelTextView.setTextColor(-7829368);
        this.cancelTextView.setText("Slide to cancel");
        this.cancelTextView.setGravity(16);
        addView(this.signal);
        addView(this.timerTextView);
        addView(this.cancelTextView);
    }

    public final void endTimer() {
        this.signal.clearAnimation();
        // Clearing the flag matters as well as removing callbacks: a tick that is already running
        // checks it before reposting itself, so it will not schedule another.
        this.isTimerEnded = false;
        getHandler().removeCallbacks(this.timerRunnable);
    }

    public final boolean isTimerEnded() {
        return this.isTimerEnded;
    }

    public final void startTimer() {
        ViewExtKt.startPulse(this.signal);
        this.isTimerEnded = true;
        this.timerTextView.setText("0:00,00");
        // Every tick computes elapsed time from this captured start, so a late tick never makes
        // the shown time drift.
        final long startTime = SystemClock.elapsedRealtime();
        this.timerRunnable = new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.elapsedRealtime() - startTime;
                // Marks when this tick's work began, so the delay below can subtract the time
                // spent formatting and setting text.
                long tickStart = SystemClock.elapsedRealtime();
                // Minutes wrap modulo 60 and seconds modulo 60; for example 75,430 ms gives
                // minutes 1, seconds 15 and hundredths 43, shown as "1:15,43".
                long minutes = TimeUnit.MILLISECONDS.toMinutes(elapsed) % TimeUnit.HOURS.toMinutes(1L);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(elapsed) % TimeUnit.MINUTES.toSeconds(1L);
                long millis = elapsed % 1000;
                long hundredths = millis / 10;
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                Object[] args = {minutes, seconds, hundredths};
                String text = String.format("%d:%02d,%02d", Arrays.copyOf(args, args.length));
                RecordingView.this.getTimerTextView().setText(text);
                if (RecordingView.this.isTimerEnded()) {
                    // keep a ~100 ms tick, minus the time this update took
                    long spent = SystemClock.elapsedRealtime() - tickStart;
                    long interval = 100;
                    // For example, an update that took 7 ms gives a 93 ms delay; an update longer
                    // than 100 ms falls back to a full 100 ms.
                    long delay = spent > interval ? 100L : interval - spent;
                    RecordingView.this.getTimerTextView().postDelayed(this, delay);
                }
            }
        };
        getHandler().postDelayed(this.timerRunnable, 100L);
    }

    public final TextView getCancelTextView() {
        return this.cancelTextView;
    }

    public final TextView getTimerTextView() {
        return this.timerTextView;
    }

    public final void setTimerEnded(boolean timerEnded) {
        this.isTimerEnded = timerEnded;
    }

    public final void setTimerTextView(TextView textView) {
        this.timerTextView = textView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The strip is always 56dp tall whatever height the parent offers, while its width is the
        // parent's spec size taken as is.
        int makeMeasureSpec = MeasureSpec.makeMeasureSpec(ViewExtKt.dp((View) this, 56), MeasureSpec.EXACTLY);
        for (Iterator<View> iterator = ViewExtKt.children(this).iterator(); iterator.hasNext(); ) {
            View view = iterator.next();
            if (Intrinsics.areEqual(view, this.signal)) {
                // The signal is fixed at 20dp by 56dp; each text view gets exactly the pixel width
                // of its current text, so the timer's width follows the digits shown when it is
                // measured.
                view.measure(MeasureSpec.makeMeasureSpec(ViewExtKt.dp((View) this, 20), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ViewExtKt.dp((View) this, 56), MeasureSpec.EXACTLY));
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                view.measure(MeasureSpec.makeMeasureSpec((int) calculateWidthOfText(textView.getText().toString(), textView.getCurrentTextColor(), textView.getTextSize()), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ViewExtKt.dp((View) this, 56), MeasureSpec.EXACTLY));
            }
        }
        // The height is read back from the fixed 56dp spec rather than the parent's
        // heightMeasureSpec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(makeMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int dp = ViewExtKt.dp((View) this, 15);
        // The signal starts 15dp from the left edge, and the timer text begins right where the
        // signal ends.
        this.signal.layout(dp, 0, this.signal.getMeasuredWidth() + dp, this.signal.getMeasuredHeight());
        this.timerTextView.layout(this.signal.getMeasuredWidth() + dp, 0, (dp + this.timerTextView.getMeasuredWidth()) + this.signal.getMeasuredWidth(), this.timerTextView.getMeasuredHeight());
        dp = (right - left) / 2;
        // The hint is centred on the view's midpoint and then shifted right by half of 56dp; at a
        // density where 56dp is 56 px, a width of 360 and a hint 120 wide give a left edge of 180
        // - 60 + 28 = 148.
        int cancelLeft = (dp - (this.cancelTextView.getMeasuredWidth() / 2)) + (ViewExtKt.dp((View) this, 56) / 2);
        TextView cancelView = this.cancelTextView;
        cancelView.layout(cancelLeft, 0, cancelView.getMeasuredWidth() + cancelLeft, this.cancelTextView.getMeasuredHeight());
    }

    /**
     * Measures the string with a TextPaint set to the view's text size, which is the value that
     * decides the width returned by measureText.
     */
    private final float calculateWidthOfText(String str, int color, float textSize) {
        TextPaint textPaint = new TextPaint(1);
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        return textPaint.measureText(str);
    }
}
