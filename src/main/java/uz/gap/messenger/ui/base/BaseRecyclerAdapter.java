package uz.gap.messenger.ui.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose holders are lifecycle owners, so a row can observe live data for as long as it
 * shows the item it was bound to.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.LifecycleViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * A recycled holder ends its lifecycle, which drops the observers of its previous item.
     */
    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    /**
     * A holder that is a lifecycle owner: resumed while its view is attached to the window,
     * created while it is not. Recycling destroys the lifecycle and starts a new one.
     */
    public static class LifecycleViewHolder extends RecyclerView.ViewHolder implements LifecycleOwner {
        private LifecycleRegistry registry = created();

        public LifecycleViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    registry.setCurrentState(Lifecycle.State.RESUMED);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    registry.setCurrentState(Lifecycle.State.CREATED);
                }
            });
        }

        private LifecycleRegistry created() {
            LifecycleRegistry lifecycle = new LifecycleRegistry(this);
            lifecycle.setCurrentState(Lifecycle.State.CREATED);
            return lifecycle;
        }

        public void recycle() {
            registry.setCurrentState(Lifecycle.State.DESTROYED);
            registry = created();
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    /**
     * The holder of the adapters' plain rows.
     */
    public static class BaseViewHolder extends LifecycleViewHolder {
        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
