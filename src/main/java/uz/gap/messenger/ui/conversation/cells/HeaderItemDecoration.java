/*
 * Decorates the messages list with day headers. getItemOffsets reserves space above each item:
 * 40dp for items with a header tag, 6dp for ungrouped messages and 0 for grouped ones. onDraw
 * paints a rounded pill with the formatted day centered in that reserved gap. Both methods look
 * items up through MessagesAdapter by adapter position, and they skip children whose position has
 * no item. The paint and background are built lazily per instance, and the pill radius comes from
 * a static lazy holding half of 20.
 */
package uz.gap.messenger.ui.conversation.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import uz.gap.messenger.ext.DateFormats;
import uz.gap.messenger.ext.ViewExtKt;
import uz.gap.messenger.ui.conversation.messages.ConversationItem;
import uz.gap.messenger.ui.conversation.messages.MessagesAdapter;

public final class HeaderItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Holds the TextPaint from HeaderTextPaintFactory, created on first use.
     */
    private final Lazy textPaint$delegate;
    /**
     * Holds the GradientDrawable from HeaderBackgroundFactory. onDraw only copies it through its
     * constant state.
     */
    private final Lazy backgroundDrawableLazy;
    public static final HeaderItemDecoration.Companion Companion = new HeaderItemDecoration.Companion();
    /**
     * Full radius value; the pill and its corners use half of it through DATE_HEADER_RADIUS.
     */
    private static float dateHeaderRadius = 20.0F;
    /**
     * Height in dp of the gap above a tagged item. getItemOffsets and onDraw must share it so the
     * text lands inside the reserved space.
     */
    private static int dateHeaderPadding = 40;
    private static final Lazy halfRadiusLazy;

    public HeaderItemDecoration(Context context) {
        this.backgroundDrawableLazy = LazyKt.lazy(new HeaderBackgroundFactory(context));
        this.textPaint$delegate = LazyKt.lazy(new HeaderTextPaintFactory(context));
    }

    private final GradientDrawable getDateHeaderBackgroundDrawable() {
        Lazy backgroundLazy = this.backgroundDrawableLazy;
        return (GradientDrawable) backgroundLazy.getValue();
    }

    public final TextPaint getTextPaint() {
        Lazy paintLazy = this.textPaint$delegate;
        return (TextPaint) paintLazy.getValue();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view not yet bound gives NO_POSITION (-1). getOrNull then returns null and the view
        // gets no extra offset.
        int childPosition = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter parentAdapter = parent.getAdapter();
        if (!(parentAdapter instanceof MessagesAdapter)) {
            parentAdapter = null;
        }

        MessagesAdapter adapter = (MessagesAdapter) parentAdapter;
        if (adapter != null) {
            ArrayList items = adapter.getItems();
            if (items != null) {
                ConversationItem item = (ConversationItem) CollectionsKt.getOrNull(items, childPosition);
                // For example, with a density of 2 a tagged item gets 80px on top, an ungrouped
                // message 12px and a grouped one 0px.
                if (item != null) {
                    // Date headers get room for the header, grouped messages no spacing
                    outRect.top = ViewExtKt.dpToPx(view, item.getHeaderTag() != null
                            ? dateHeaderPadding
                            : (item.getPhantomMessage().getFlags() & ConversationItem.companion.getGroupedFlag()) != ConversationItem.companion.getGroupedFlag() ? 6 : 0);
                }
            }
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so headers are drawn only for visible items.
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View childView = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(childView);
            RecyclerView.Adapter parentAdapter = parent.getAdapter();
            if (!(parentAdapter instanceof MessagesAdapter)) {
                parentAdapter = null;
            }

            MessagesAdapter adapter = (MessagesAdapter) parentAdapter;
            if (adapter != null) {
                ArrayList items = adapter.getItems();
                if (items != null) {
                    ConversationItem item = (ConversationItem) CollectionsKt.getOrNull(items, childPosition);
                    if (item != null) {
                        Integer headerTag = item.getHeaderTag();
                        // Untagged items are skipped here unless they are the last adapter item;
                        // the tag test below still draws nothing for them.
                        if (headerTag == null) {
                            RecyclerView.Adapter currentAdapter = parent.getAdapter();
                            if (currentAdapter == null) {
                                Intrinsics.throwNpe();
                            }

                            int itemCount = currentAdapter.getItemCount();
                            if (childPosition != itemCount - 1) {
                                continue;
                            }
                        }

                        if (headerTag != null) {
                            int parentWidth = parent.getWidth();
                            int days = headerTag.intValue();
                            // A tag of 0 or less draws no header. The tag counts days and is
                            // turned into seconds, so a tag of 2 gives 172800.
                            if (days > 0) {
                                CharSequence source = DateFormats.Companion.formatDay(days * 24 * 60 * 60);
                                // The text is laid out at the parent's width, and only its first
                                // line's width is used to size the pill.
                                StaticLayout textLayout = new StaticLayout(source, getTextPaint(), parentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
                                float textWidth = textLayout.getLineWidth(0);
                                int textHeight = textLayout.getHeight();
                                textLayout.getLineLeft(0);
                                // Centers the text horizontally in the child; for example, a width
                                // of 1080 and text width 200 give x = 440.
                                float childHeaderX = ((float) childView.getWidth() - textWidth) / (float) 2;
                                // Centers the text in the gap above the child. For example, a top
                                // of 500, padding of 80px and text height of 30 give 500 - 80 + 25
                                // = 445.
                                float childHeaderY = (float) childView.getTop() - ViewExtKt.dpToPx(childView, dateHeaderPadding) + (ViewExtKt.dpToPx(childView, dateHeaderPadding) - (float) textHeight) / (float) 2;
                                final Rect textRect = new Rect((int) childHeaderX, (int) childHeaderY, (int) (childHeaderX + textWidth), (int) (childHeaderY + (float) textHeight));
                                Rect backgroundRect = new Rect(textRect);
                                // Negative insets grow the rectangle around the text, by
                                // DATE_HEADER_RADIUS dp on each side and 3dp above and below.
                                backgroundRect.inset(-((int) ViewExtKt.dpToPx(childView, Companion.getDATE_HEADER_RADIUS())), -ViewExtKt.dpToPx(childView, 3));
                                Drawable.ConstantState headerBackgroundState = getDateHeaderBackgroundDrawable().getConstantState();
                                if (headerBackgroundState != null) {
                                    // Each header draws from a new drawable made from the cached
                                    // one's constant state. Its setBounds call therefore doesn't
                                    // move the cached instance.
                                    Drawable newBackground = headerBackgroundState.newDrawable();
                                    if (newBackground != null) {
                                        Drawable headerBackground = newBackground;
                                        headerBackground.setBounds(backgroundRect.left, backgroundRect.top, backgroundRect.right, backgroundRect.bottom);
                                        // Each save has a matching restoreToCount in reverse
                                        // order, so the clip and translation don't leak into later
                                        // drawing.
                                        int savedCount = c.save();
                                        headerBackground.draw(c);
                                        int clipSaveCount = c.save();
                                        c.clipRect(textRect);
                                        float textLeft = (float) textRect.left;
                                        float textTop = (float) textRect.top;
                                        int translateSaveCount = c.save();
                                        // StaticLayout draws from its own origin, so the canvas is
                                        // shifted to the text rectangle's top-left corner first.
                                        c.translate(textLeft, textTop);
                                        textLayout.draw(c);
                                        c.restoreToCount(translateSaveCount);
                                        c.restoreToCount(clipSaveCount);
                                        c.restoreToCount(savedCount);
                                        continue;
                                    }
                                }

                                // If no drawable can be made, onDraw stops entirely and the
                                // remaining children get no header.
                                return;
                            }
                        }
                    }
                }
            }
        }

    }

    static {
        dateHeaderRadius = 20.0F;
        dateHeaderPadding = 40;
        // The half radius is computed once, on the first DATE_HEADER_RADIUS read.
        halfRadiusLazy = LazyKt.lazy(HeaderHalfRadiusProvider.INSTANCE);
    }

    public static final class Companion {
        /**
         * Returns the full value of 20.
         */
        public final float getRadius() {
            return dateHeaderRadius;
        }

        /**
         * Returns half the radius (10), which callers use as a dp amount.
         */
        public final float getDATE_HEADER_RADIUS() {
            return ((Number) halfRadiusLazy.getValue()).floatValue();
        }

        private Companion() {
        }
    }
}
