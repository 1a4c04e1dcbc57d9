/*
 * Gives a FrameLayout its own lifecycle that follows window attachment. Attaching moves it to
 * STARTED and detaching moves it back, so observers added through getLifecycle are active only
 * while the view is in a window.
 */
package uz.gap.messenger.ui.views;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class LifecycleFrameLayout extends FrameLayout implements LifecycleOwner {
   private final LifecycleRegistry lifecycleRegistry;

   public LifecycleFrameLayout(Context context) {
      super(context);
      this.lifecycleRegistry = new LifecycleRegistry(this);
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // ON_STOP returns the registry to CREATED, never DESTROYED, so the same instance starts
      // again when it is re-attached.
      this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
   }

   @Override
   public LifecycleRegistry getLifecycle() {
      return this.lifecycleRegistry;
   }
}
