/*
 * Orders User objects by ascending id; every value passed in must be a User, because each is cast
 * before comparing.
 */
package uz.gap.messenger.ui.calls;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import uz.gap.messenger.dataLayer.User;

public final class UserIdComparator<T> implements Comparator<T> {
   @Override
   public final int compare(T a, T b) {
      return ComparisonsKt.compareValues(((User)a).getId(), ((User)b).getId());
   }
}
