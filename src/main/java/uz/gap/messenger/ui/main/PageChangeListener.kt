/*
 * Keeps the floating button in step with the selected pager page. On each selection it swaps the
 * button's icon and replaces its click handler, reaching both the button and the callback through
 * the factory's mainView. Only selection matters, so the scroll callbacks stay empty.
 */
package uz.gap.messenger.ui.main

import androidx.viewpager.widget.ViewPager
import uz.gap.messenger.R
import uz.gap.messenger.ext.getColor
import uz.gap.messenger.ext.getTintedDrawable

internal class PageChangeListener(private val viewPager : ViewPager,val factory : ViewPagerFactory) : ViewPager.OnPageChangeListener{
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    /**
     * Each call replaces the earlier click listener, so only the action of the latest selected
     * page stays bound.
     */
    override fun onPageSelected(position: Int) {
        // First page composes a message, any other page starts a call
        if (position == 0) {
            factory.mainView.floatingButton.setImageDrawable(viewPager.getTintedDrawable(R.drawable.ic_pen, viewPager.getColor(R.color.white)))
            factory.mainView.floatingButton.setOnClickListener {
                // viewCallback is read when the click happens, so a null callback makes the tap do
                // nothing, and one set later still takes effect.
                factory.mainView.viewCallback?.onComposeClick()
            }
        } else {
            factory.mainView.floatingButton.setImageDrawable(viewPager.getTintedDrawable(R.drawable.ic_phone, viewPager.getColor(R.color.white)))
            factory.mainView.floatingButton.setOnClickListener {
                factory.mainView.viewCallback?.onCallClick()
            }
        }
    }
}
