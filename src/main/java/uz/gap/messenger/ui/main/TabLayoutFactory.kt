/*
 * Creates a tab strip 56 tall, centred horizontally in a FrameLayout, with side margins of 56. Its
 * tabs scroll, and the selected tab's text and indicator are white over the primary-colour
 * background.
 */
package uz.gap.messenger.ui.main

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import uz.gap.messenger.R
import uz.gap.messenger.ext.dp
import uz.gap.messenger.ext.getColor

internal class TabLayoutFactory(private val context : Context) : () -> TabLayout {
    override fun invoke(): TabLayout {
        return TabLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(56)).also { params ->
                params.gravity  = Gravity.CENTER_HORIZONTAL
                params.leftMargin = dp(56)
                params.rightMargin = dp(56)
            }
            tabGravity = TabLayout.GRAVITY_FILL
            tabMode    = TabLayout.MODE_SCROLLABLE
            // Unselected tabs use colorBg and the selected tab uses white. The qualified context
            // picks the factory's context rather than the TabLayout's own.
            setTabTextColors(ContextCompat.getColor(this@TabLayoutFactory.context, R.color.colorBg),Color.WHITE)
            setSelectedTabIndicatorColor(Color.WHITE)
            setBackgroundColor(getColor(R.color.colorPrimary))
        }
    }

}
