/*
 * Re-enables the menu item whenever it is called, ignoring both the result and the error.
 */
package uz.gap.messenger.ui.fragments

import android.view.MenuItem
import io.reactivex.functions.BiConsumer

class MenuItemEnabler(private val item: MenuItem): BiConsumer<Boolean?, Throwable?> {
    override fun accept(t1: Boolean?, t2: Throwable?) {
        item.isEnabled = true
    }
}
