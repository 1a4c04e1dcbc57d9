/*
 * Compares two items by User name, casting both arguments to User first.
 */
package uz.gap.messenger.ui.fragments

import uz.gap.messenger.dataLayer.User

class UserNameComparator<T> : java.util.Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        o1 as User; o2 as User
        return compareValues(o1.name, o2.name)
    }
}
