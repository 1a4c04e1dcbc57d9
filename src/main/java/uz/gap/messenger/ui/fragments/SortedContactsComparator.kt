package uz.gap.messenger.ui.fragments

import uz.gap.messenger.dataLayer.User

/**
 * Swapped arguments give descending priority order: 1, 3, 2 becomes 3, 2, 1.
 */
class SortedContactsComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as User).priority, (a as User).priority)
    }
}
