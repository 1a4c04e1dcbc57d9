/*
 * Builds the single-line user name row for ChatActionView, the top half of its 56dp bar, placed
 * between the two 56dp icons and tinted with colorPrimary like the start icon; the Lazy holding it
 * calls invoke once and keeps the view.
 */
package uz.gap.messenger.ui.chat.input;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import uz.gap.messenger.R;
import uz.gap.messenger.ext.ViewExtKt;

final class UserNameTextFactory extends Lambda<AppCompatTextView> implements Function0<AppCompatTextView> {
    final Context context;

    UserNameTextFactory(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final AppCompatTextView invoke() {
        AppCompatTextView appCompatTextView = new AppCompatTextView(this.context);
        // Full width minus 56dp on each side keeps the name clear of both icons; with no top
        // margin the row sits at the top, and the 28dp message row is placed under it.
        FrameLayout.LayoutParams drx_root_view_layout_params = new FrameLayout.LayoutParams(-1, ViewExtKt.dp(appCompatTextView, 28));
        drx_root_view_layout_params.leftMargin = ViewExtKt.dp(appCompatTextView, 56);
        drx_root_view_layout_params.rightMargin = ViewExtKt.dp(appCompatTextView, 56);
        appCompatTextView.setLayoutParams(drx_root_view_layout_params);
        // The 8dp top padding mirrors the message row's 8dp bottom padding, so the two lines sit
        // evenly inside the bar.
        appCompatTextView.setPadding(0, ViewExtKt.dp(appCompatTextView, 8), 0, 0);
        appCompatTextView.setTextColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
        appCompatTextView.setGravity(48);
        // One line with an ending ellipsis keeps a long name inside the fixed 28dp row instead of
        // pushing into the message row below.
        appCompatTextView.setMaxLines(1);
        appCompatTextView.setEllipsize(TextUtils.TruncateAt.END);
        return appCompatTextView;
    }
}
