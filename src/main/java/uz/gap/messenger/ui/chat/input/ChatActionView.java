/*
 * Shows a white bar above the chat input for a pending reply, forward or edit, with an action icon
 * at the start, a close icon at the end, and two stacked text rows between them. The four children
 * come from Kotlin Lazy holders whose factories are run by the constructor's addView calls, so
 * they all exist once construction finishes. setAction swaps the start icon, setUserName and
 * setMessage fill the rows, and both icons report clicks through the single Callback, which is
 * looked up at click time.
 */
package uz.gap.messenger.ui.chat.input;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
import kotlin.jvm.functions.Function0;

import uz.gap.messenger.R;
import uz.gap.messenger.ext.ViewExtKt;

public final class ChatActionView extends FrameLayout {

    /**
     * Last value given to setUserName; getUserName returns this field instead of reading the text
     * view.
     */
    private CharSequence userName = "";

    private CharSequence message = "";

    /**
     * Each Lazy runs its factory on the first getValue, and the constructor triggers all four
     * through addView, so later getter calls return those same child views.
     */
    private final Lazy ivActionLazy;

    private final Lazy ivCloseLazy;

    private final Lazy tvUserNameLazy;

    private final Lazy tvMessageLazy;

    /**
     * Last value given to setAction; it is stored even when no icon branch matches it.
     */
    private int action;

    /**
     * May be null or replaced at any time, because each click reads it afresh and skips the call
     * when it is null.
     */
    private Callback actionCallBack;

    public interface Callback {

        void onActionClick();
    }

    public ChatActionView(Context context) {
        super(context);
        // Builds the 56dp square start icon; 16dp padding on each side leaves a 24dp image area
        // (56 - 16 - 16), tinted with colorPrimary.
        final class IvActionFactory extends Lambda<AppCompatImageView> implements Function0<AppCompatImageView> {
            IvActionFactory() {
                super(0);
            }

            @Override
            public final AppCompatImageView invoke() {
                AppCompatImageView view = new AppCompatImageView(context);
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewExtKt.dp(view, 56), ViewExtKt.dp(view, 56)));
                view.setPadding(ViewExtKt.dp(view, 16), ViewExtKt.dp(view, 16), ViewExtKt.dp(view, 16), ViewExtKt.dp(view, 16));
                view.setImageResource(R.drawable.ic_reply);
                view.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reading the callback inside onClick lets setActionCallBack be called
                        // after construction and still take effect.
                        Callback callback = ChatActionView.this.getActionCallBack();
                        if (callback != null) {
                            callback.onActionClick();
                        }
                    }
                });
                return view;
            }
        }
        ivActionLazy = LazyKt.lazy(new IvActionFactory());
        // Builds the close icon with the same 56dp size and 24dp image area at the end edge,
        // untinted; its click goes to the same onActionClick as the start icon.
        final class IvCloseFactory extends Lambda<AppCompatImageView> implements Function0<AppCompatImageView> {
            IvCloseFactory() {
                super(0);
            }

            @Override
            public final AppCompatImageView invoke() {
                AppCompatImageView view = new AppCompatImageView(context);
                // gravity 8388613 = Gravity.END
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewExtKt.dp(view, 56), ViewExtKt.dp(view, 56), 8388613));
                view.setPadding(ViewExtKt.dp(view, 16), ViewExtKt.dp(view, 16), ViewExtKt.dp(view, 16), ViewExtKt.dp(view, 16));
                view.setImageResource(R.drawable.ic_cancel);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Callback callback = ChatActionView.this.getActionCallBack();
                        if (callback != null) {
                            callback.onActionClick();
                        }
                    }
                });
                return view;
            }
        }
        ivCloseLazy = LazyKt.lazy(new IvCloseFactory());
        tvUserNameLazy = LazyKt.lazy(new UserNameTextFactory(context));
        tvMessageLazy = LazyKt.lazy(new MessageTextFactory(context));
        // Icons are added first and the text rows last, so the rows draw on top; their 56dp side
        // margins keep them clear of both icons.
        setBackgroundColor(-1);
        addView(getIvAction());
        addView(getIvClose());
        addView(getTvUserName());
        addView(getTvMessage());
    }

    public final int getAction() {
        return action;
    }

    public final Callback getActionCallBack() {
        return actionCallBack;
    }

    public final CharSequence getMessage() {
        return message;
    }

    public final CharSequence getUserName() {
        return userName;
    }

    // 0 = reply, 1 = forward, 2 = edit
    public final void setAction(int value) {
        if (value != 0) {
            if (value != 1) {
                if (value == 2) {
                    getIvAction().setImageResource(R.drawable.ic_edit);
                }
            } else {
                getIvAction().setImageResource(R.drawable.ic_forward);
            }
        } else {
            getIvAction().setImageResource(R.drawable.ic_reply);
        }
        action = value;
    }

    public final void setActionCallBack(Callback callback) {
        actionCallBack = callback;
    }

    /**
     * The message view is private and only this setter writes to it, so getMessage always matches
     * the text shown.
     */
    public final void setMessage(CharSequence charSequence) {
        message = charSequence;
        getTvMessage().setText(charSequence);
    }

    public final void setUserName(CharSequence charSequence) {
        userName = charSequence;
        getTvUserName().setText(charSequence);
    }

    /**
     * The result comes only from the Lazy; the delegates entry read here does not affect it.
     */
    private final AppCompatImageView getIvAction() {
        Lazy lazy = this.ivActionLazy;
        KProperty property = delegates[0];
        return (AppCompatImageView) lazy.getValue();
    }

    private final AppCompatImageView getIvClose() {
        Lazy lazy = this.ivCloseLazy;
        KProperty property = delegates[1];
        return (AppCompatImageView) lazy.getValue();
    }

    private final AppCompatTextView getTvMessage() {
        Lazy lazy = this.tvMessageLazy;
        KProperty property = delegates[3];
        return (AppCompatTextView) lazy.getValue();
    }

    private final AppCompatTextView getTvUserName() {
        Lazy lazy = this.tvUserNameLazy;
        KProperty property = delegates[2];
        return (AppCompatTextView) lazy.getValue();
    }

    /**
     * Property references for the four lazily built children in the order ivAction, ivClose,
     * tvUserName, tvMessage; the getters read entries 0 to 3 in that order.
     */
    static final KProperty[] delegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatActionView.class), "ivAction", "getIvAction()Landroidx/appcompat/widget/AppCompatImageView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatActionView.class), "ivClose", "getIvClose()Landroidx/appcompat/widget/AppCompatImageView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatActionView.class), "tvUserName", "getTvUserName()Landroidx/appcompat/widget/AppCompatTextView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatActionView.class), "tvMessage", "getTvMessage()Landroidx/appcompat/widget/AppCompatTextView;"))};
}
