package uz.gap.messenger.ui.calls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
import kotlin.Metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uz.gap.messenger.call.CallState;
import uz.gap.messenger.call.CallParticipant;
import uz.gap.messenger.dataLayer.User;
import uz.gap.messenger.ext.ViewExtKt;

public final class CallConferenceView extends FrameLayout {
   static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CallConferenceView.class), "currentParticipantView",
           "getCurrentParticipantView()Luz/gap/messenger/ui/calls/CallParticipantView;")),
           Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CallConferenceView.class), "firstParticipantView",
           "getFirstParticipantView()Luz/gap/messenger/ui/calls/CallParticipantView;")),
           Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CallConferenceView.class), "secondParticipantView",
           "getSecondParticipantView()Luz/gap/messenger/ui/calls/CallParticipantView;")),
           Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CallConferenceView.class), "thirdParticipantView",
           "getThirdParticipantView()Luz/gap/messenger/ui/calls/CallParticipantView;")),
           Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CallConferenceView.class), "floatingTouchListener",
           "getFloatingTouchListener()Luz/gap/messenger/ui/calls/CallConferenceView$floatingTouchListener$2$1;"))};
   private boolean isAccepted;
   private CallController callBack;
   private final Lazy currentParticipantView$delegate;
   private final Lazy firstParticipantView$delegate;
   private final Lazy secondParticipantView$delegate;
   private final Lazy thirdParticipantView$delegate;
   private final Lazy floatingTouchListener$delegate;

   public final CallController getCallBack() {
      return this.callBack;
   }

   public final void setCallBack(CallController callBack) {
      this.callBack = callBack;
   }

   private final CallParticipantView getCurrentParticipantView() {
      Lazy delegate = this.currentParticipantView$delegate;
      KProperty property = $$delegatedProperties[0];
      return (CallParticipantView)delegate.getValue();
   }

   private final CallParticipantView getFirstParticipantView() {
      Lazy delegate = this.firstParticipantView$delegate;
      KProperty property = $$delegatedProperties[1];
      return (CallParticipantView)delegate.getValue();
   }

   private final CallParticipantView getSecondParticipantView() {
      Lazy delegate = this.secondParticipantView$delegate;
      KProperty property = $$delegatedProperties[2];
      return (CallParticipantView)delegate.getValue();
   }

   private final CallParticipantView getThirdParticipantView() {
      Lazy delegate = this.thirdParticipantView$delegate;
      KProperty property = $$delegatedProperties[3];
      return (CallParticipantView)delegate.getValue();
   }

   private final FloatingTouchListener getFloatingTouchListener() {
      Lazy delegate = this.floatingTouchListener$delegate;
      KProperty property = $$delegatedProperties[4];
      return (FloatingTouchListener)delegate.getValue();
   }

   public final void setAccepted(boolean isAccepted) {
      this.isAccepted = isAccepted;
   }

   public final void setParticipants(CallState state, CallParticipant fullParticipant, CallParticipant currentParticipant, List<CallParticipant> callParticipants, LifecycleOwner lifecycleOwner) {
      if (fullParticipant != null) {
         this.getFirstParticipantView().setVisibility(8);
         this.getSecondParticipantView().setVisibility(8);
         this.getThirdParticipantView().setVisibility(8);
         this.getFirstParticipantView().clear();
         this.getSecondParticipantView().clear();
         this.getThirdParticipantView().clear();
         this.getCurrentParticipantView().setParticipant(fullParticipant);
         this.getCurrentParticipantView().setLayoutParams(new LayoutParams(-1, -1));
         this.getCurrentParticipantView().setX(0.0F);
         this.getCurrentParticipantView().setY(0.0F);
         this.getCurrentParticipantView().setFullScreenVisibility(true, false);
         this.getCurrentParticipantView().setTop(true);
         if (Intrinsics.areEqual(currentParticipant, fullParticipant)) {
            this.getCurrentParticipantView().setType(0);
         } else {
            this.getCurrentParticipantView().setType(1);
            this.getCurrentParticipantView().setInfo(fullParticipant.getUser(), fullParticipant.getState(), lifecycleOwner);
         }
      } else {
         // everyone except the current participant
         List otherParticipants = new ArrayList();
         Iterator iterator = callParticipants.iterator();

         while(iterator.hasNext()) {
            Object participant = iterator.next();
            long userId = ((CallParticipant)participant).getUser().getId();
            boolean keepSameUser = false;
            int keep;
            if (currentParticipant != null) {
               boolean result;
               sameUserCheck: {
                  User currentUser = currentParticipant.getUser();
                  if (currentUser != null && userId == currentUser.getId()) {
                     result = true;
                  } else {
                     result = false;
                  }

                  if (result) {
                     result = keepSameUser;
                  } else {
                     result = true;
                  }

                  if (!result) {
                     keep = 0;
                     break sameUserCheck;
                  }

                  keep = 1;
               }
            } else {
               keep = 1;
            }

            if (keep != 0) {
               otherParticipants.add(participant);
            }
         }

         if (currentParticipant != null) {
            this.getCurrentParticipantView().setParticipant(currentParticipant);
         }

         this.getCurrentParticipantView().setTop(true);
         switch(otherParticipants.size()) {
         case 1:
            this.getSecondParticipantView().setVisibility(8);
            this.getThirdParticipantView().setVisibility(8);
            this.getSecondParticipantView().clear();
            this.getThirdParticipantView().clear();
            CallParticipant onlyParticipant = (CallParticipant)otherParticipants.get(0);
            this.getCurrentParticipantView().setTranslationX(0.0F);
            this.getCurrentParticipantView().setTranslationY(0.0F);
            if (!this.isAccepted) {
               this.getFirstParticipantView().setVisibility(8);
               this.getFirstParticipantView().clear();
               this.getCurrentParticipantView().setLayoutParams(new LayoutParams(-1, -1));
               this.getCurrentParticipantView().setFullScreenVisibility(false, true);
               this.getCurrentParticipantView().setInfo(onlyParticipant.getUser(), state, lifecycleOwner);
               this.getCurrentParticipantView().setType(1);
            } else {
               this.getFirstParticipantView().setParticipant(onlyParticipant);
               this.getFirstParticipantView().setInfo(onlyParticipant.getUser(), onlyParticipant.getState(), lifecycleOwner);
               this.getFirstParticipantView().setFullScreenVisibility(false, true);
               this.getFirstParticipantView().setType(1);
               this.getFirstParticipantView().setLayoutParams(new LayoutParams(-1, -1));
               this.getCurrentParticipantView().setFullScreenVisibility(false, true);
               this.getCurrentParticipantView().setType(0);
               CallParticipantView currentView = this.getCurrentParticipantView();
               LayoutParams params = new LayoutParams(ViewExtKt.dp((View)this, 96), ViewExtKt.dp((View)this, 144));
               params.setMarginEnd(ViewExtKt.dp((View)this, 56));
               params.bottomMargin = ViewExtKt.dp((View)this, 96);
               params.gravity = 8388693;
               currentView.setLayoutParams(params);
               this.getFirstParticipantView().setVisibility(0);
            }
            break;
         case 2:
            this.getThirdParticipantView().setVisibility(8);
            this.getThirdParticipantView().clear();
            this.getFirstParticipantView().setParticipant((CallParticipant)otherParticipants.get(0));
            this.getSecondParticipantView().setParticipant((CallParticipant)otherParticipants.get(1));
            this.getFirstParticipantView().setInfo(((CallParticipant)otherParticipants.get(0)).getUser(), ((CallParticipant)otherParticipants.get(0)).getState(), lifecycleOwner);
            this.getSecondParticipantView().setInfo(((CallParticipant)otherParticipants.get(1)).getUser(), ((CallParticipant)otherParticipants.get(1)).getState(), lifecycleOwner);
            this.getFirstParticipantView().setLayoutParams(new LayoutParams(this.getWidth() / 2, this.getHeight() / 2));
            this.getSecondParticipantView().setLayoutParams(new LayoutParams(this.getWidth() / 2, this.getHeight() / 2, 8388613));
            this.getCurrentParticipantView().setLayoutParams(new LayoutParams(-1, this.getHeight() / 2));
            this.getCurrentParticipantView().setY((float)this.getHeight() / (float)2);
            this.getCurrentParticipantView().setX(0.0F);
            this.getFirstParticipantView().setFullScreenVisibility(true, true);
            this.getSecondParticipantView().setFullScreenVisibility(true, true);
            this.getCurrentParticipantView().setFullScreenVisibility(true, true);
            this.getFirstParticipantView().setType(2);
            this.getSecondParticipantView().setType(2);
            this.getCurrentParticipantView().setType(0);
            this.getFirstParticipantView().setVisibility(0);
            this.getSecondParticipantView().setVisibility(0);
            break;
         case 3:
            this.getFirstParticipantView().setParticipant((CallParticipant)otherParticipants.get(0));
            this.getSecondParticipantView().setParticipant((CallParticipant)otherParticipants.get(1));
            this.getThirdParticipantView().setParticipant((CallParticipant)otherParticipants.get(2));
            this.getFirstParticipantView().setInfo(((CallParticipant)otherParticipants.get(0)).getUser(), ((CallParticipant)otherParticipants.get(0)).getState(), lifecycleOwner);
            this.getSecondParticipantView().setInfo(((CallParticipant)otherParticipants.get(1)).getUser(), ((CallParticipant)otherParticipants.get(1)).getState(), lifecycleOwner);
            this.getThirdParticipantView().setInfo(((CallParticipant)otherParticipants.get(2)).getUser(), ((CallParticipant)otherParticipants.get(2)).getState(), lifecycleOwner);
            this.getFirstParticipantView().setLayoutParams(new LayoutParams(this.getWidth() / 2, this.getHeight() / 2));
            this.getSecondParticipantView().setLayoutParams(new LayoutParams(this.getWidth() / 2, this.getHeight() / 2, 8388613));
            this.getThirdParticipantView().setLayoutParams(new LayoutParams(this.getWidth() / 2, this.getHeight() / 2, 80));
            this.getCurrentParticipantView().setLayoutParams(new LayoutParams(this.getWidth() / 2, this.getHeight() / 2));
            this.getCurrentParticipantView().setY((float)this.getHeight() / (float)2);
            this.getCurrentParticipantView().setX((float)this.getWidth() / (float)2);
            this.getCurrentParticipantView().setFullScreenVisibility(true, true);
            this.getFirstParticipantView().setFullScreenVisibility(true, true);
            this.getSecondParticipantView().setFullScreenVisibility(true, true);
            this.getThirdParticipantView().setFullScreenVisibility(true, true);
            this.getFirstParticipantView().setType(2);
            this.getSecondParticipantView().setType(2);
            this.getThirdParticipantView().setType(1);
            this.getCurrentParticipantView().setType(0);
            this.getFirstParticipantView().setVisibility(0);
            this.getSecondParticipantView().setVisibility(0);
            this.getThirdParticipantView().setVisibility(0);
         }
      }

   }

   public CallConferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      @Metadata(d1 = "\0\b\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", d2 = {"<anonymous>",
              "Luz/gap/messenger/ui/calls/CallParticipantView;", "invoke"}, mv = {1, 1, 13})
      final class CurrentParticipantViewInitializer extends Lambda<CallParticipantView> implements kotlin.jvm.functions.Function0<CallParticipantView> {
         @Override
         public final CallParticipantView invoke() {
            CallParticipantView view = new CallParticipantView(context);
            view.setOnFullScreenClickListener(new CallConferenceView.OnFullScreenClickListener() {
               @Override
               public void onFullScreenClick(long userId) {
                  CallController listener = CallConferenceView.this.getCallBack();
                  if (listener != null) {
                     listener.onUserSelected(userId);
                  }

               }
            });
            return view;
         }

         CurrentParticipantViewInitializer() {
            super(0);
         }
      }
      this.currentParticipantView$delegate = LazyKt.lazy(new CurrentParticipantViewInitializer());
      @Metadata(d1 = "\0\b\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", d2 = {"<anonymous>",
              "Luz/gap/messenger/ui/calls/CallParticipantView;", "invoke"}, mv = {1, 1, 13})
      final class FirstParticipantViewInitializer extends Lambda<CallParticipantView> implements kotlin.jvm.functions.Function0<CallParticipantView> {
         @Override
         public final CallParticipantView invoke() {
            CallParticipantView view = new CallParticipantView(context);
            view.setOnFullScreenClickListener(new CallConferenceView.OnFullScreenClickListener() {
               @Override
               public void onFullScreenClick(long userId) {
                  CallController listener = CallConferenceView.this.getCallBack();
                  if (listener != null) {
                     listener.onUserSelected(userId);
                  }

               }
            });
            view.setVisibility(8);
            return view;
         }

         FirstParticipantViewInitializer() {
            super(0);
         }
      }
      this.firstParticipantView$delegate = LazyKt.lazy(new FirstParticipantViewInitializer());
      @Metadata(d1 = "\0\b\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", d2 = {"<anonymous>",
              "Luz/gap/messenger/ui/calls/CallParticipantView;", "invoke"}, mv = {1, 1, 13})
      final class SecondParticipantViewInitializer extends Lambda<CallParticipantView> implements kotlin.jvm.functions.Function0<CallParticipantView> {
         @Override
         public final CallParticipantView invoke() {
            CallParticipantView view = new CallParticipantView(context);
            view.setOnFullScreenClickListener(new CallConferenceView.OnFullScreenClickListener() {
               @Override
               public void onFullScreenClick(long userId) {
                  CallController listener = CallConferenceView.this.getCallBack();
                  if (listener != null) {
                     listener.onUserSelected(userId);
                  }

               }
            });
            view.setVisibility(8);
            return view;
         }

         SecondParticipantViewInitializer() {
            super(0);
         }
      }
      this.secondParticipantView$delegate = LazyKt.lazy(new SecondParticipantViewInitializer());
      @Metadata(d1 = "\0\b\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", d2 = {"<anonymous>",
              "Luz/gap/messenger/ui/calls/CallParticipantView;", "invoke"}, mv = {1, 1, 13})
      final class ThirdParticipantViewInitializer extends Lambda<CallParticipantView> implements kotlin.jvm.functions.Function0<CallParticipantView> {
         @Override
         public final CallParticipantView invoke() {
            CallParticipantView view = new CallParticipantView(context);
            view.setOnFullScreenClickListener(new CallConferenceView.OnFullScreenClickListener() {
               @Override
               public void onFullScreenClick(long userId) {
                  CallController listener = CallConferenceView.this.getCallBack();
                  if (listener != null) {
                     listener.onUserSelected(userId);
                  }

               }
            });
            view.setVisibility(8);
            return view;
         }

         ThirdParticipantViewInitializer() {
            super(0);
         }
      }
      this.thirdParticipantView$delegate = LazyKt.lazy(new ThirdParticipantViewInitializer());
      this.floatingTouchListener$delegate = LazyKt.lazy(FloatingTouchListenerFactory.instance);
      this.addView(this.getCurrentParticipantView());
      this.addView(this.getFirstParticipantView());
      this.addView(this.getSecondParticipantView());
      this.addView(this.getThirdParticipantView());
   }

   // $FF: synthetic method
   public CallConferenceView(Context context, AttributeSet attrs, int defStyleAttr, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
   }

   public CallConferenceView(Context context, AttributeSet attrs) {
      this(context, attrs, 0, 4, null);
   }

   public interface OnFullScreenClickListener {
      void onFullScreenClick(long userId);
   }
}
