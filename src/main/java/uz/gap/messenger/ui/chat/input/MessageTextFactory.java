/*
 * Builds the single-line message row for ChatActionView, placed below the user name row and
 * between the 56dp icons; the Lazy holding it calls invoke once and keeps the view.
 */
package uz.gap.messenger.ui.chat.input;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import uz.gap.messenger.ext.ViewExtKt;

final class MessageTextFactory extends Lambda<AppCompatTextView> implements Function0<AppCompatTextView> {
    final Context context;

    MessageTextFactory(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final AppCompatTextView invoke() {
        AppCompatTextView appCompatTextView = new AppCompatTextView(this.context);
        // Both side margins equal the 56dp icon width so the text never runs under an icon; the
        // 28dp top margin puts this row directly under the 28dp user name row, so the two rows
        // together fill the 56dp bar.
        FrameLayout.LayoutParams drx_root_view_layout_params = new FrameLayout.LayoutParams(-1, ViewExtKt.dp(appCompatTextView, 28));
        drx_root_view_layout_params.leftMargin = ViewExtKt.dp(appCompatTextView, 56);
        drx_root_view_layout_params.rightMargin = ViewExtKt.dp(appCompatTextView, 56);
        drx_root_view_layout_params.topMargin = ViewExtKt.dp(appCompatTextView, 28);
        appCompatTextView.setLayoutParams(drx_root_view_layout_params);
        // The 8dp bottom padding mirrors the user name row's 8dp top padding, keeping both lines
        // away from the bar's edges.
        appCompatTextView.setPadding(0, 0, 0, ViewExtKt.dp(appCompatTextView, 8));
        appCompatTextView.setGravity(80);
        // One line with an ending ellipsis keeps a long message from growing past the fixed 28dp
        // row.
        appCompatTextView.setMaxLines(1);
        appCompatTextView.setEllipsize(TextUtils.TruncateAt.END);
        return appCompatTextView;
    }
}
