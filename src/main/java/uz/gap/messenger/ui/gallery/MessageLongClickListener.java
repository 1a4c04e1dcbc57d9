/*
 * Forwards a long press on a shared-media cell to the adapter's OnMediaSelectedListener, passing
 * the cell's message.
 */
package uz.gap.messenger.ui.gallery;

import android.view.View;

import uz.gap.messenger.dataLayer.MediaMessage;
import uz.gap.messenger.ui.base.BaseRecyclerAdapter;

final class MessageLongClickListener implements View.OnLongClickListener {
    final MediaMessage message;
    final SharedMediaPagedAdapter adapter;

    MessageLongClickListener(MediaMessage message, SharedMediaPagedAdapter adapter, int position,
                             BaseRecyclerAdapter.LifecycleViewHolder holder) {
        this.message = message;
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View p0) {
        // The listener is read at press time rather than at bind time, so a listener set after
        // binding still gets the event.
        SharedMediaPagedAdapter.OnMediaSelectedListener listener = adapter.getOnMediaSelectedListener();
        if (listener != null) {
            listener.onMediaLongClick(message);
        }
        // Returning true consumes the long press, so the view does not also handle it as a click.
        return true;
    }
}
