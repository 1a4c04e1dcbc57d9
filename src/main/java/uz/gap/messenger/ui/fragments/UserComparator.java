/*
 * Compares users by getName using Kotlin's compareValues, for sorting the contact list.
 */
package uz.gap.messenger.ui.fragments;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import uz.gap.messenger.dataLayer.User;

// Orders users by name
public final class UserComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        // Both arguments must be Users; a null name sorts first.
        return ComparisonsKt.compareValues(((User) t).getName(), ((User) t2).getName());
    }
}
