/*
 * Hosts a tab pager whose page fragments come from GroupTabsViewModel and reports an analytics
 * event each time the user changes pages. The tab list is observed only once the fragment is first
 * shown, and each list it delivers rebuilds the pager adapter and re-attaches the listeners.
 * onNewIntent picks the starting tab: a deep link's target after a 100 ms delay, or otherwise the
 * remote-configured default tab, once. The pageReady flag, shared between onNewIntent and the page
 * listener, keeps that programmatic switch from being tracked.
 */
package app.home.tabs

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.mobile.indiapp.R
import com.mobile.indiapp.activity.BaseActivity
import com.mobile.indiapp.common.BaseApplication
import app.fragment.BaseFragment
import app.sdk.setup.RemoteConfig
import app.sp.hook.EventTracker
import app.update.StatusBarUtils
import app.viewmodel.tabs.GroupTabsViewModel

class MainTabsFragment : BaseFragment() {

    /**
     * Reports one tracking event per selected page; scroll callbacks are ignored.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageSelected(position: Int) {
            // A selection made programmatically from an intent is not tracked
            if (!pageReady) {
                pageReady = true
                return
            }
            // Position 1 and position 2 each have their own event, and every other position,
            // including 0, reports the group event.
            when (position) {
                1 -> EventTracker.trackPostEvent("minigame_box_enter", null, null, "f", "1006_0_0_0_0")

                2 -> EventTracker.trackPostEvent("mygames_enter", null, null, "f", "1009_0_0_0_0")

                else -> EventTracker.trackPostEvent("group_enter", null, null, "f", "1007_0_0_0_0")

            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

    }

    /**
     * Starts true so that user selections are tracked; onNewIntent clears it just before a
     * deep-link switch, and the next onPageSelected consumes it by resetting it without tracking.
     */
    private var pageReady = true

    private var viewModel: GroupTabsViewModel? = null

    private val tabBoldListener = TabBoldListener()

    /**
     * Cleared by the first onNewIntent of either kind, so the default tab is applied at most once
     * and never after a deep link has been handled.
     */
    private var needsInitialSelect = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_game_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When the content is drawn under the status bar, the root is padded down by the bar
        // height and the activity's theme restyles the bar.
        if (StatusBarUtils.hasStatusBarPadding()) {
            view.setPadding(0, StatusBarUtils.getStatusBarHeight(context), 0, 0)
            val activity = activity as BaseActivity?
            if (activity?.themeConfig != null) {
                (this.activity as BaseActivity).themeConfig.applyStatusBarStyle()
            }
        }
        // Created here so the view model is ready before onFirstShow subscribes to it.
        viewModel = ViewModelProviders.of(this)[GroupTabsViewModel::class.java]
    }

    private fun observeViewModel() {
        viewModel?.groups?.observe(this, Observer {
            setupTabs(it)
        })
    }

    override fun onFirstShow(savedInstanceState: Bundle?) {
        super.onFirstShow(savedInstanceState)
        // Subscribing before publishTabs ensures the published list reaches setupTabs.
        observeViewModel()
        viewModel?.publishTabs()
    }

    /**
     * Forwards the pager's current page and the extras to onTabReselected; it does nothing when
     * the view or pager is absent, and any exception is swallowed.
     */
    override fun onVisible(extras: Bundle?) {
        super.onVisible(extras)
        val view = view?.findViewById<ViewPager>(R.id.viewPager) ?: return
        try {
            viewModel?.onTabReselected(view.currentItem, extras)
        } catch (e: Exception) {
        }
    }

    /**
     * Bolds the first TextView inside a selected tab's view and returns it to normal when the tab
     * is unselected.
     */
    private class TabBoldListener : TabLayout.OnTabSelectedListener {

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.view?.children?.filterIsInstance<TextView>()?.firstOrNull()?.setTypeface(null, Typeface.NORMAL)
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.view?.children?.filterIsInstance<TextView>()?.firstOrNull()?.setTypeface(null, Typeface.BOLD)
        }

    }


    /**
     * Runs on every list the LiveData emits and rebuilds the adapter over that list; it returns
     * quietly if the view is already gone.
     */
    private fun setupTabs(list: List<BaseFragment>) {
        val viewPager = view?.findViewById<ViewPager>(R.id.viewPager) ?: return
        val tabLayout = view!!.findViewById<TabLayout>(R.id.tabLayout)!!
        // Keeps two pages on each side of the current one attached instead of recreating them on
        // every swipe.
        viewPager.offscreenPageLimit = 2
        // With this behavior only the page being shown reaches the resumed state; the others stop
        // at started.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return list.size
            }

            override fun getItem(position: Int): Fragment {
                return list[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return list[position].pageTitle
            }
        }
        // Removing before adding stops repeated setupTabs calls from registering the same listener
        // twice, which would double every event.
        viewPager.removeOnPageChangeListener(pageChangeListener)
        viewPager.addOnPageChangeListener(pageChangeListener)
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.removeOnTabSelectedListener(tabBoldListener)
        tabLayout.addOnTabSelectedListener(tabBoldListener)
    }

    override fun onInVisible(extras: Bundle?) {
        super.onInVisible(extras)
        val view = view?.findViewById<ViewPager>(R.id.viewPager) ?: return
        try {
            // Mirrors onVisible, but passes the current page to onTabSelected when the fragment is
            // hidden.
            viewModel?.onTabSelected(view.currentItem, extras)
        } catch (e: Exception) {
        }
    }

    /**
     * A deep link (intent data) takes priority over the remote default tab and suppresses it for
     * the rest of the fragment's life.
     */
    override fun onNewIntent(intent: Intent?) {
        if (intent?.data == null) {
            // Without a deep link, the default tab is selected once
            if (needsInitialSelect) {
                try {
                    val viewPager = view!!.findViewById<ViewPager>(R.id.viewPager)!!
                    // The post defers the selection until the pager has been laid out with its
                    // adapter.
                    viewPager.post {
                        val selection = RemoteConfig.getDefaultGameTab()
                        // Setting currentItem to the page already shown fires no onPageSelected,
                        // so the event is sent directly to keep the entry tracked.
                        if (viewPager.currentItem == selection) {
                            pageChangeListener.onPageSelected(selection)
                        } else {
                            viewPager.currentItem = selection
                        }
                    }
                } catch (e: Exception) {
                }
            }
            needsInitialSelect = false

            return
        }

        needsInitialSelect = false

        // Falls back to the first page when there is no view model or it returns null.
        val index = viewModel?.handleEnterIntent(intent) ?: 0

        pageReady = false

        // The 100 ms delay gives the tabs time to be set up; failures, such as a view that is
        // already destroyed, are ignored.
        BaseApplication.postToMainHandlerDelayed({
            try {
                view!!.findViewById<ViewPager>(R.id.viewPager)!!.currentItem = index
            } catch (e: Exception) {
            }

        }, 100)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
