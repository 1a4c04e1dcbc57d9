/*
 * Builds a pager that fills a CoordinatorLayout with a white background and a new id. It attaches
 * a PageChangeListener that uses this factory's mainView to update the floating button.
 */
package uz.gap.messenger.ui.main

import android.content.Context
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import uz.gap.messenger.R
import uz.gap.messenger.ext.newViewId

internal class ViewPagerFactory(val mainView : MainView,private val context : Context) : () -> ViewPager {
    override fun invoke(): ViewPager {
        return ViewPager(context).apply {
            // Every pager created gets a new id from newViewId.
            id = newViewId()
            setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            layoutParams = CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT
            )
            // The listener holds this factory, not the view, so it looks up mainView each time a
            // page is selected.
            addOnPageChangeListener(PageChangeListener(this,this@ViewPagerFactory))
        }
    }
}
