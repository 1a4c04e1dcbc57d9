/*
 * Wraps another click listener and forwards a click only when more than intervalMillis have passed
 * since the last forwarded click.
 */
package uz.gap.messenger.ext;

import android.view.View;

/**
 * A clicklistener that only gets triggered once in intervalMillis
 */
public final class ThrottledClickListener implements View.OnClickListener {
    private final View.OnClickListener listener;
    private final long intervalMillis;
    /**
     * This starts at 0, so the first click passes for any interval shorter than the current epoch
     * time in milliseconds.
     */
    private long lastClickTime;

    public ThrottledClickListener(final View.OnClickListener listener, final long intervalMillis) {
        this.listener = listener;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(final View v) {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;

        // The test is strictly greater: with a 500 ms interval, a click exactly 500 ms later is
        // dropped. A dropped click leaves lastClickTime unchanged, so the window counts from the
        // last delivered click.
        if (elapsedTime > intervalMillis) {
            lastClickTime = currentClickTime;
            listener.onClick(v);
        }
    }
}
