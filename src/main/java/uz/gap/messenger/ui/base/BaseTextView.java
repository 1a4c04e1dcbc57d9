package uz.gap.messenger.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of the cells built in code.
 */
public class BaseTextView extends AppCompatTextView {
    public BaseTextView(Context context) {
        super(context);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the text size in scaled pixels, so it follows the user's font scale.
     */
    public void setTextSizeSp(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
