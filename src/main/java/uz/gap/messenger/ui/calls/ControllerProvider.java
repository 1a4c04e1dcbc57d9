/*
 * Supplies the calls view model on demand. The fragment's lazy controller runs it once, fetching
 * the shared CallsViewModel from the application's data center connection.
 */
package uz.gap.messenger.ui.calls;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import uz.gap.messenger.GapApplication;

final class ControllerProvider extends Lambda<CallsViewModel> implements Function0<CallsViewModel> {
   public static final ControllerProvider INSTANCE = new ControllerProvider();

   @Override
   public final CallsViewModel invoke() {
      return (CallsViewModel) GapApplication.Companion.getDataCenterConnection().of(CallsViewModel.class);
   }

   ControllerProvider() {
      // Arity 0 matches Function0, a provider that takes no arguments.
      super(0);
   }
}
