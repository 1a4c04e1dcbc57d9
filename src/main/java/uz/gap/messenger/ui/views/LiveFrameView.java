package uz.gap.messenger.ui.views;

import android.content.Context;

/**
 * The frame of the message cells: a lifecycle owner, so live data observed with it is delivered
 * while the view is attached to a window.
 */
public class LiveFrameView extends LifecycleFrameLayout {
    public LiveFrameView(Context context) {
        super(context);
    }
}
