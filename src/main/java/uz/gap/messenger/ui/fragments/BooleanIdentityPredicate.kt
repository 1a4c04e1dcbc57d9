/*
 * Passes only the Boolean value true; any non-Boolean input throws ClassCastException at the cast.
 */
package uz.gap.messenger.ui.fragments

import io.reactivex.functions.Predicate

object BooleanIdentityPredicate: Predicate<Any> {
    override fun test(t: Any): Boolean {
        return identity(t as Boolean)
    }

    fun identity(value: Boolean): Boolean {
        return value
    }
}
