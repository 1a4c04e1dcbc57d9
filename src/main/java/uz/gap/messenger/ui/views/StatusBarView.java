/*
 * Builds a one-line connection status strip, a small white spinner beside white text at the height
 * of the status bar, and attaches it straight to the activity's decor view while the connection is
 * not online. Callers push updates through setNetworkState. It picks the text and spinner
 * visibility from the network flag and the state, then calls show, which re-adds the strip and
 * makes the status bar opaque, or hide, which removes it and restores translucency. The child
 * views are built in the constructor, while the decor view is looked up on first use and cached.
 */
package uz.gap.messenger.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.Lazy;
import kotlin.LazyKt;

import uz.gap.messenger.connection.ConnectionService;
import uz.gap.messenger.ext.ViewExtKt;

public final class StatusBarView extends android.widget.LinearLayout {
    private final Lazy<AppCompatTextView> textView;
    private final Lazy<ProgressBar> progressBar;
    /**
     * Resolves to null when the context is not an Activity or its decor view is not a ViewGroup;
     * the lazy caches that first result, including null, for the life of this view.
     */
    private final Lazy<ViewGroup> decorView;
    /**
     * Replaced on every setNetworkState call, even with null.
     */
    private uz.gap.messenger.connection.ConnectionService.ConnectionState state = uz.gap.messenger.connection.ConnectionService.ConnectionState.OFFLINE;

    // Shows the bar on top of the decor view and lets it draw behind the (now opaque) status bar.
    private final void show() {
        // Removing first avoids adding a view that already has a parent, which addView rejects.
        // Re-adding also places the strip last, so it draws above the other decor children. Each
        // removal triggers onDetachedFromWindow.
        ViewGroup decor = getDecorView();
        if (decor != null) {
            decor.removeView(this);
        }
        ViewGroup decor1 = getDecorView();
        if (decor1 != null) {
            decor1.addView(this);
        }
        ViewGroup decor2 = getDecorView();
        if (decor2 != null) {
            // SYSTEM_UI_FLAG_LOW_PROFILE
            decor2.setSystemUiVisibility(1);
        }
        // Clearing the flag only on API 21 and above mirrors hide, which adds it back under the
        // same version check.
        if (Build.VERSION.SDK_INT >= 21) {
            Context context = getContext();
            Activity activity = context instanceof Activity ? (Activity) context : null;
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    // FLAG_TRANSLUCENT_STATUS
                    window.clearFlags(67108864);
                }
            }
        }
    }

    // Removes the bar and restores the translucent status bar where the activity uses one.
    private final void hide() {
        ViewGroup decor = getDecorView();
        if (decor != null) {
            decor.removeView(this);
        }
        ViewGroup decor1 = getDecorView();
        if (decor1 != null) {
            decor1.setSystemUiVisibility(0);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Context context = getContext();
            Activity activity = context instanceof Activity ? (Activity) context : null;
            // The flag is restored only when the activity reports a translucent status bar, so
            // activities without one do not gain it after the strip hides.
            if (activity != null && ViewExtKt.hasTranslucentStatusBar(activity)) {
                Context context1 = getContext();
                Activity activity1 = context1 instanceof Activity ? (Activity) context1 : null;
                if (activity1 != null) {
                    Window window = activity1.getWindow();
                    if (window != null) {
                        // FLAG_TRANSLUCENT_STATUS
                        window.addFlags(67108864);
                    }
                }
            }
        }
    }

    private final androidx.appcompat.widget.AppCompatTextView getTextView() {
        return textView.getValue();
    }

    private final android.widget.ProgressBar getProgressBar() {
        return progressBar.getValue();
    }

    private final android.view.ViewGroup getDecorView() {
        return decorView.getValue();
    }

    public final void setNetworkState(@org.jetbrains.annotations.Nullable()
    uz.gap.messenger.connection.ConnectionService.ConnectionState newState, boolean isNetworkAvailable) {
        timber.log.Timber.d("StatusBarView newState : " + newState + " isNetworkAvailable : " + isNetworkAvailable, new Object[0]);
        // The state is stored before branching, so it is kept even when the missing network
        // overrides what is shown.
        this.state = newState;
        // A missing network wins over any state: newState CONNECTING with isNetworkAvailable false
        // still shows "Waiting for network..." with the spinner hidden.
        if (!isNetworkAvailable) {
            getTextView().setText("Waiting for network...");
            if (getProgressBar().getVisibility() != View.GONE) {
                getProgressBar().setVisibility(View.GONE);
            }
            show();
        } else {
            ConnectionService.ConnectionState current = this.state;
            // A null state with the network available leaves the text, spinner and attachment
            // exactly as they were.
            if (current != null) {
                switch (current) {
                    case OFFLINE:
                        getTextView().setText("Waiting for network...");
                        if (getProgressBar().getVisibility() != View.GONE) {
                            getProgressBar().setVisibility(View.GONE);
                        }
                        show();
                        break;
                    case CONNECTING:
                        getTextView().setText("Connecting...");
                        if (getProgressBar().getVisibility() != View.VISIBLE) {
                            getProgressBar().setVisibility(View.VISIBLE);
                        }
                        show();
                        break;
                    case UPDATING:
                    // Both update states share one label and a visible spinner.
                    case RACE_CONDITION_UPDATE:
                        getTextView().setText("Updating...");
                        if (getProgressBar().getVisibility() != View.VISIBLE) {
                            getProgressBar().setVisibility(View.VISIBLE);
                        }
                        show();
                        break;
                    // ONLINE is the only case that calls hide. The "Connected" text is set even
                    // though the strip is removed right after.
                    case ONLINE:
                        getTextView().setText("Connected");
                        if (getProgressBar().getVisibility() != View.GONE) {
                            getProgressBar().setVisibility(View.GONE);
                        }
                        hide();
                        break;
                    // Any other constant leaves the strip unchanged.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Clears any system UI visibility listener on the window's root view. This runs on every
     * detach, including the removal inside show and hide.
     */
    @java.lang.Override()
    protected void onDetachedFromWindow() {
        Context context = getContext();
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View decor = window.getDecorView();
                if (decor != null) {
                    View rootView = decor.getRootView();
                    if (rootView != null) {
                        rootView.setOnSystemUiVisibilityChangeListener(null);
                    }
                }
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * Reports 0, the value of LinearLayout.HORIZONTAL, to every caller, whatever orientation was
     * set.
     */
    @java.lang.Override()
    public int getOrientation() {
        return 0;
    }

    public StatusBarView(@org.jetbrains.annotations.NotNull()
    android.content.Context context, @org.jetbrains.annotations.Nullable()
    android.util.AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The text is wrap-content wide and as tall as the status bar, or 0 when the context is
        // not an Activity. Dropping the font padding keeps the 11sp white label centered in that
        // thin strip.
        textView = LazyKt.lazy(() -> {
            AppCompatTextView view = new AppCompatTextView(context);
            Activity activity = context instanceof Activity ? (Activity) context : null;
            view.setLayoutParams(new ViewGroup.LayoutParams(-2,
                    activity != null ? ViewExtKt.getStatusBarHeight(activity) : 0));
            view.setTextSize(11.0F);
            view.setIncludeFontPadding(false);
            view.setTextColor(-1);
            // Gravity.CENTER
            view.setGravity(17);
            view.setText("Connecting...");
            return view;
        });
        // An indeterminate spinner, 11dp square and tinted white through SRC_IN, with a 2dp right
        // margin separating it from the text.
        progressBar = LazyKt.lazy(() -> {
            ProgressBar bar = new ProgressBar(context);
            bar.setIndeterminate(true);
            Drawable indeterminateDrawable = bar.getIndeterminateDrawable();
            if (indeterminateDrawable != null) {
                indeterminateDrawable.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewExtKt.dpToPx(bar, 11), ViewExtKt.dpToPx(bar, 11));
            params.rightMargin = ViewExtKt.dpToPx(bar, 2);
            bar.setLayoutParams(params);
            return bar;
        });
        decorView = LazyKt.lazy(() -> {
            Activity activity = context instanceof Activity ? (Activity) context : null;
            Window window;
            View decor;
            if (activity != null && (window = activity.getWindow()) != null) {
                decor = window.getDecorView();
            } else {
                decor = null;
            }
            return decor instanceof ViewGroup ? (ViewGroup) decor : null;
        });
        timber.log.Timber.d("StatusBarView init", new Object[0]);
        // Gravity.CENTER
        setGravity(17);
        Activity activity = context instanceof Activity ? (Activity) context : null;
        // Full width (-1) and status-bar height (-2 is not used here), falling back to height 0
        // outside an Activity.
        setLayoutParams(new ViewGroup.LayoutParams(-1,
                activity != null ? ViewExtKt.getStatusBarHeight(activity) : 0));
        // Reading both lazies here forces the spinner and the text to be created during
        // construction. The spinner is added first so it sits before the text.
        addView(getProgressBar());
        addView(getTextView());
    }

    public StatusBarView(Context context, AttributeSet attributeSet) {
        // Delegates with defStyleAttr 0.
        this(context, attributeSet, 0);
    }

    public StatusBarView(Context context) {
        this(context, null);
    }
}
