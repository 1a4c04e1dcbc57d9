package uz.gap.messenger.ui.calls;

import h.f0.d.k_2;
import h.m_2;

@m_2(d1 = "\0\t\n\0\n\u0002\b\u0003*\u0001\u0001\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0004\b\u0002\u0010\u0003", d2 = {"<anonymous>",
        "uz/gap/messenger/ui/calls/CallConferenceView$floatingTouchListener$2$1", "invoke",
        "()Luz/gap/messenger/ui/calls/CallConferenceView$floatingTouchListener$2$1;"}, mv = {1, 1, 13})
final class FloatingTouchListenerFactory extends k_2<FloatingTouchListener> implements h.f0.c.a<FloatingTouchListener> {
   public static final FloatingTouchListenerFactory instance = new FloatingTouchListenerFactory();

   @Override
   public final FloatingTouchListener invoke() {
      return new FloatingTouchListener();
   }

   FloatingTouchListenerFactory() {
      super(0);
   }
}
