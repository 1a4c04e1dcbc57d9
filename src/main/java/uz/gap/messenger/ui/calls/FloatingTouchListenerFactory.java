package uz.gap.messenger.ui.calls;

import kotlin.jvm.internal.Lambda;
import kotlin.Metadata;

@Metadata(d1 = "\0\t\n\0\n\u0002\b\u0003*\u0001\u0001\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0004\b\u0002\u0010\u0003", d2 = {"<anonymous>",
        "uz/gap/messenger/ui/calls/CallConferenceView$floatingTouchListener$2$1", "invoke",
        "()Luz/gap/messenger/ui/calls/CallConferenceView$floatingTouchListener$2$1;"}, mv = {1, 1, 13})
final class FloatingTouchListenerFactory extends Lambda<FloatingTouchListener> implements kotlin.jvm.functions.Function0<FloatingTouchListener> {
   public static final FloatingTouchListenerFactory instance = new FloatingTouchListenerFactory();

   @Override
   public final FloatingTouchListener invoke() {
      return new FloatingTouchListener();
   }

   FloatingTouchListenerFactory() {
      super(0);
   }
}
