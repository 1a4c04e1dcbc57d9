/*
 * Lays out and draws a message's status line: an optional italic "edited " prefix with the
 * formatted send time, then an optional delivery-status icon. The constructors build the text
 * label and the icon. fitToSize, inherited from UiComponent, runs onFitToSize, which measures the
 * label against the given width, scales the icon to half the label height and reserves room to the
 * right of the label. draw then calls onDraw, which paints the label and the vertically centred
 * icon. onFitToSize must have run before drawing, because the icon bounds and this component's
 * bounds are set there.
 */
package uz.gap.messenger.ui.messagestatus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;

import androidx.annotation.ColorInt;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import kotlin.Lazy;
import kotlin.LazyKt;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.dataLayer.MessagesHelper;
import uz.gap.messenger.ext.ExtensionsKt;
import uz.gap.messenger.ext.SpannableKt;
import uz.gap.messenger.ext.ViewExtKt;

public final class MessageStatusInfo extends UiComponent {
    /**
     * Gap in pixels between the label and the status icon; it is also added to the space reserved
     * for the icon.
     */
    private final    int          offset;
    private final    Label        dateLabel;
    private final    Drawable     statusIcon;
    private final    CharSequence editedAppendix;
    /**
     * READ icon, created lazily; it is only built when onFitToSize first needs its proportions.
     */
    private final    Lazy         maxWidthStatusIconDelegate;

    public MessageStatusInfo(Context context, long date, @ColorInt int dateColor, boolean isEdited, MessagesHelper.MessageSendStatus status, int offset, int dateFormat) {
        super();
        this.offset   = offset;
        editedAppendix = isEdited ? SpannableKt.withStyle("edited ", Typeface.ITALIC) : "";
        dateLabel     = new Label(SpannableKt.concat(editedAppendix, DateUtils.formatDateTime(GapApplication.Companion.getInstance(), date, dateFormat)));
        // NONE gives no icon, so onFitToSize reserves no space and onDraw paints only the label.
        statusIcon    = status == MessagesHelper.MessageSendStatus.NONE ? null : VectorDrawableCompat.create(context.getResources(), status.getImageId(), context.getTheme());
        // The "read" icon is the widest status icon; it reserves space so all statuses line up.
        maxWidthStatusIconDelegate = LazyKt.lazy(
                () -> VectorDrawableCompat.create(context.getResources(), MessagesHelper.MessageSendStatus.READ.getImageId(), context.getTheme())
        );
        dateLabel.setTextSize(ViewExtKt.dpToPixels(context, 11.0f));
        dateLabel.setTextColor(dateColor);
        dateLabel.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
    }

    /**
     * Defaults the date to time-only formatting; the shorter constructors further default the gap
     * to 2 dp and the status to NONE.
     */
    public MessageStatusInfo(Context context, long date, @ColorInt int dateColor, boolean isEdited, MessagesHelper.MessageSendStatus status, int offset) {
        this(context, date, dateColor, isEdited, status, offset, DateUtils.FORMAT_SHOW_TIME);
    }

    public MessageStatusInfo(Context context, long date, @ColorInt int dateColor, boolean isEdited, MessagesHelper.MessageSendStatus status) {
        this(context, date, dateColor, isEdited, status, ViewExtKt.dp(context, 2));
    }

    public MessageStatusInfo(Context context, long date, @ColorInt int dateColor, boolean isEdited) {
        this(context, date, dateColor, isEdited, MessagesHelper.MessageSendStatus.NONE);
    }

    public final int getOffset() {
        return offset;
    }

    @Override
    protected boolean onFitToSize() {
        // A zero width means no size has been given yet; returning false leaves the bounds and the
        // icon unsized.
        if (getBounds().width() == 0) {
            return false;
        }

        // Clearing first makes the label measure afresh on each fit.
        dateLabel.getBounds().setEmpty();
        dateLabel.fitToSize(getBounds().width(), 0);

        int maxWidthStatusIcon =
                (getMaxWidthStatusIcon() == null ? 1 : getMaxWidthStatusIcon().getIntrinsicHeight());
        int maxHeightStatusIcon =
                (getMaxWidthStatusIcon() == null ? 1 : getMaxWidthStatusIcon().getIntrinsicWidth());
        // Width the READ icon takes when scaled to half the label height: a 30 px label and a 24
        // px wide, 16 px high icon give 15 / 16 × 24 = 22. With no READ icon it is half the label
        // height.
        int  maxStatusHeight = (int) ((dateLabel.getBounds().height() * 1f) * 0.5f / (float) maxWidthStatusIcon * (float) maxHeightStatusIcon);
        int  statusHeight    = 0;

        if (statusIcon != null) {
            // The actual icon is scaled the same way, keeping its aspect ratio at half the label
            // height; its bounds start at 0,0 because onDraw translates the canvas.
            statusHeight = (int) (dateLabel.getBounds().height() * 1f * 0.5f / (float) statusIcon.getIntrinsicHeight() * statusIcon.getIntrinsicWidth());
            statusIcon.setBounds(0, 0, statusHeight, (int) (dateLabel.getBounds().height() * 0.5f));
            statusHeight += offset;
        }

        // Any icon reserves at least the READ width plus the gap, so different statuses line up: a
        // 12 px icon with a 2 px gap gives max(14, 22 + 2) = 24.
        int rightOffset  = statusHeight != 0 ? Math.max(statusHeight, maxStatusHeight + offset) : 0;
        ExtensionsKt.extendRectBottom(getBounds(), dateLabel.getTopOffset());
        ExtensionsKt.extendRectRight(getBounds(), dateLabel.getLeftOffset() + rightOffset);
        onBoundsChanged();
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        dateLabel.draw(canvas);

        if (statusIcon == null) {
            return;
        }

        // Centres the icon vertically within this component's height.
        float top = (getBounds().height() - statusIcon.getBounds().height()) * 0.5f;

        // Puts the icon one gap past the label's left offset.
        int left2 = dateLabel.getLeftOffset() + offset;

        // Save and restore keep the translation from affecting later drawing.
        int checkpoint = canvas.save();
        canvas.translate(left2, top);
        statusIcon.draw(canvas);
        canvas.restoreToCount(checkpoint);
    }

    private VectorDrawableCompat getMaxWidthStatusIcon() {return (VectorDrawableCompat) maxWidthStatusIconDelegate.getValue();}
}
