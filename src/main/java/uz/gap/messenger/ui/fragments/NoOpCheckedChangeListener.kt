/*
 * Ignores every checked-state change of a compound button.
 */
package uz.gap.messenger.ui.fragments

import android.widget.CompoundButton

object NoOpCheckedChangeListener : CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {}
}
