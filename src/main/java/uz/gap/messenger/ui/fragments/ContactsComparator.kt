package uz.gap.messenger.ui.fragments

import uz.gap.messenger.dataLayer.User

/**
 * Non-User elements throw ClassCastException. Arguments are swapped for descending priority.
 */
class ContactsComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as User).priority, (a as User).priority)
    }
}
