/*
 * Builds the main screen in code as a DrawerLayout. Its content is a CoordinatorLayout holding the
 * pager, a bar of fixed height laid over the pager's top, and the floating button, with a 280dp
 * drawer at the start edge. The bar's menu button opens the drawer. The search button and each
 * drawer row forward to the ViewCallback given to setViewCallback; until that call their taps do
 * nothing, since each goes through callback?. The host fills the pager with setViewPagerAdapter
 * and the drawer header with setUser.
 */
package uz.gap.messenger.ui.main

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import uz.gap.messenger.R
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.PhoneUtils
import uz.gap.messenger.ui.components.UserProfilePhotoDrawable

/**
 * The main screen: a bar with the drawer button, the page tabs and search; the pages; the floating
 * button of the page shown; and the drawer with the account header and the menu.
 */
class MainView(context: Context) : DrawerLayout(context) {

    /** The actions of the main screen, taken by its host. */
    interface ViewCallback {
        /**
         * Each action is reached from a drawer row or from the bar's search button; the host
         * decides what it opens.
         */
        fun onNewChatClick()
        fun onContactsClick()
        fun onNewCallClick()
        fun onSearchClick()
        fun onInviteFriendClick()
        fun navigateToSettings()

        /** The floating button on the chats page. */
        fun onComposeClick() = onNewChatClick()

        /** The floating button on the calls page. */
        fun onCallClick() = onNewCallClick()
    }

    /**
     * Null until setViewCallback. The click handlers read it at click time, so a callback set
     * after construction still takes every later tap.
     */
    private var callback: ViewCallback? = null
    /**
     * A read-only view of the callback; it stays null until setViewCallback is called.
     */
    val viewCallback: ViewCallback? get() = callback

    /**
     * Public so code outside the view can set it up for the page shown. It sits at the bottom end
     * of the content with 16dp margins.
     */
    val floatingButton = FloatingActionButton(context)
    private val viewPager: ViewPager
    private val tabs = TabLayoutFactory(context)()
    private val photo = ComponentFactory(context)()
    private val name = BodyTextFactory(context)()
    private val phone = SubtitleTextFactory(context)()
    /**
     * The bar height, 56dp in pixels. It sizes the bar, its square buttons and the pager's top
     * margin, so the pages start right under the bar; at density 2.0 it is 112 px.
     */
    private val bar = dp(56)

    init {
        val pagerFactory = ViewPagerFactory(this, context)
        // The factory gives the pager margin layout params, and the cast on the next line relies
        // on that.
        viewPager = pagerFactory()
        (viewPager.layoutParams as MarginLayoutParams).topMargin = bar
        // Links the tabs to the pager before any adapter is set; the adapter comes later from
        // setViewPagerAdapter.
        tabs.setupWithViewPager(viewPager)

        // The bar holds the drawer button at the start, the tabs, and the search button at the
        // end, on the primary colour.
        val top = FrameLayout(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            addView(barButton(R.drawable.ic_menu, Gravity.START) { openDrawer(Gravity.START) })
            addView(tabs)
            addView(barButton(R.drawable.ic_search, Gravity.END) { callback?.onSearchClick() })
        }
        val content = CoordinatorLayout(context).apply {
            addView(viewPager)
            // Added after the pager so it draws over it; the pager's top margin keeps the pages
            // from going under it.
            addView(top, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bar))
            addView(floatingButton, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                it.gravity = Gravity.BOTTOM or Gravity.END
                it.setMargins(dp(16), dp(16), dp(16), dp(16))
            })
        }
        addView(content, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The START gravity makes DrawerLayout treat this child as the sliding drawer rather than
        // content, which openDrawer(Gravity.START) from the bar button needs.
        addView(drawer(), LayoutParams(dp(280), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START))
        // The pager reports only later page changes, so the first page's button is set up here.
        PageChangeListener(viewPager, pagerFactory).onPageSelected(0)
    }

    private fun barButton(icon: Int, gravity: Int, action: () -> Unit) = AppCompatImageView(context).apply {
        // A square of the bar's height, pinned to the given side and centred vertically, so the
        // icon sits in the middle of the touch area.
        layoutParams = FrameLayout.LayoutParams(bar, bar, gravity or Gravity.CENTER_VERTICAL)
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(icon)
        setOnClickListener { action() }
    }

    private fun drawer() = LinearLayoutCompat(context).apply {
        orientation = LinearLayoutCompat.VERTICAL
        setBackgroundColor(Color.WHITE)
        // Clickable so that taps on the drawer's empty space stop there and do not reach the
        // content beneath it.
        isClickable = true
        addView(LinearLayoutCompat(context).apply {
            orientation = LinearLayoutCompat.VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            addView(FrameLayout(context).apply {
                addView(ImageViewFactory(context)().apply { setImageDrawable(photo) })
            }, LinearLayoutCompat.LayoutParams(dp(64), dp(64)).also { it.setMargins(dp(16), dp(24), dp(16), dp(12)) })
            addView(name)
            addView(phone)
        }, LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The rows run top to bottom in this order, and each looks up the callback only when
        // tapped.
        addView(menuItem("New Chat") { callback?.onNewChatClick() })
        addView(menuItem("Contacts") { callback?.onContactsClick() })
        addView(menuItem("New Call") { callback?.onNewCallClick() })
        addView(menuItem("Settings") { callback?.navigateToSettings() })
        addView(menuItem("Invite Friends") { callback?.onInviteFriendClick() })
    }

    /** A drawer row: it closes the drawer, then takes its action. */
    private fun menuItem(title: String, action: () -> Unit) = AppCompatTextView(context).apply {
        layoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48))
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(16), 0, dp(16), 0)
        setTextColor(ContextCompat.getColor(context, R.color.colorBlack87))
        textSize = 16f
        text = title
        setOnClickListener {
            closeDrawer(Gravity.START)
            action()
        }
    }

    /**
     * Converts dp to pixels by the display density and drops the fraction: 16dp at density 2.75
     * gives 44 px, and 5dp at 1.5 gives 7.5, so 7.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    fun setViewCallback(callback: ViewCallback) {
        this.callback = callback
    }

    fun setViewPagerAdapter(adapter: PagerAdapter) {
        viewPager.adapter = adapter
    }

    /** Shows the account in the drawer header. */
    fun setUser(user: User) {
        name.text = user.displayName
        // The phone is shown formatted rather than as stored.
        phone.text = PhoneUtils.formatPhoneNumber(user.phone)
        // Updates the avatar drawable that drawer() set on the header's image view.
        photo.avatar.setUser(user)
    }
}
