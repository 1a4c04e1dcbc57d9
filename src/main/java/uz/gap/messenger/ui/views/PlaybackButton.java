/*
 * Draws a round button in the primary colour with a white sign chosen by state: a play triangle,
 * two pause bars, a download arrow, or a progress arc. setState and setProgress store the value
 * and invalidate, so the next onDraw shows it. The button draws nothing when the padding leaves no
 * room.
 */
package uz.gap.messenger.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import uz.gap.messenger.R;

/**
 * The round button of an audio row: play, pause, download, or the progress of the download.
 */
public class PlaybackButton extends View {
    public enum State { PLAY, PAUSE, DOWNLOAD, PROGRESS }

    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sign = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF arc = new RectF();
    private State state = State.PLAY;
    /**
     * Always 0..100, as setProgress clamps it.
     */
    private int progress;

    public PlaybackButton(Context context) {
        this(context, null);
    }

    public PlaybackButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        sign.setColor(0xFFFFFFFF);
        // A 2dp stroke, used by the arrow and the arc.
        sign.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        sign.setStrokeCap(Paint.Cap.ROUND);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        invalidate();
    }

    /** The download progress in percent, shown in the PROGRESS state. */
    public void setProgress(int progress) {
        // Clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle uses the smaller side inside the padding and sits at the top left of that
        // area. In a 100x60 view with no padding it is 60 across, centred at 30,30.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + size / 2;
        float cy = getPaddingTop() + size / 2;
        float r = size / 2;
        canvas.drawCircle(cx, cy, r, background);
        // Cleared on each draw, since PLAY and DOWNLOAD build new lines into it.
        path.reset();
        switch (state) {
            case PLAY:
                sign.setStyle(Paint.Style.FILL);
                // The triangle points right, its tip r/2.5 past the centre and its back r/4 before
                // it.
                path.moveTo(cx - r / 4, cy - r / 2.5f);
                path.lineTo(cx + r / 2.5f, cy);
                path.lineTo(cx - r / 4, cy + r / 2.5f);
                path.close();
                canvas.drawPath(path, sign);
                break;
            case PAUSE:
                sign.setStyle(Paint.Style.FILL);
                canvas.drawRect(cx - r / 3, cy - r / 3, cx - r / 9, cy + r / 3, sign);
                canvas.drawRect(cx + r / 9, cy - r / 3, cx + r / 3, cy + r / 3, sign);
                break;
            case DOWNLOAD:
                // The style is set per state because one paint both fills and strokes.
                sign.setStyle(Paint.Style.STROKE);
                canvas.drawLine(cx, cy - r / 2.5f, cx, cy + r / 3, sign);
                path.moveTo(cx - r / 3.5f, cy + r / 15);
                path.lineTo(cx, cy + r / 3);
                path.lineTo(cx + r / 3.5f, cy + r / 15);
                canvas.drawPath(path, sign);
                break;
            case PROGRESS:
                sign.setStyle(Paint.Style.STROKE);
                // The ring sits twice the stroke width inside the circle's edge: a 2dp stroke at
                // density 2 puts it 8 px in.
                float inset = sign.getStrokeWidth() * 2;
                arc.set(cx - r + inset, cy - r + inset, cx + r - inset, cy + r - inset);
                // Starts at the top and sweeps clockwise. Below 2 percent it still shows 2, so 0
                // gives a 7.2 degree sliver, and 50 gives 180 degrees.
                canvas.drawArc(arc, -90, 360f * Math.max(progress, 2) / 100f, false, sign);
                break;
        }
    }
}
