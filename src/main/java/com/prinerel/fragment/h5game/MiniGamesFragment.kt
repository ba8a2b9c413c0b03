/*
 * Builds a tabbed pager of mini game categories from the view model's data. onFirstShow shows the
 * loading state, observes the view model's data and failure streams, then asks it to fetch. A
 * non-empty list becomes one pager page per entry, and an empty one shows the empty state. A
 * failure shows the empty state when the network is available and the network error state
 * otherwise, and onRetry fetches again.
 */
package com.prinerel.fragment.h5game

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import app.fragment.BaseStateFragment
import app.home.tabs.MiniGamesListFragment
import app.sp.hook.ResourceHelper
import app.util2.NetworkUtils
import com.gamefun.apk2v.R
import com.google.android.material.tabs.TabLayout
import com.mobile.indiapp.common.NineAppsApplication
import com.prinerel.model.h5game.MiniGameTab
import com.prinerel.viewmodel.h5game.MiniGamesViewModel

/**
 * The mini games page of the Fun tab: one tab per game category the server sends, each a
 * MiniGamesListFragment of that category.
 */
class MiniGamesFragment : BaseStateFragment() {

    /**
     * Scoped to this fragment and created on first use, so the observers and every fetch share one
     * instance.
     */
    private val viewModel: MiniGamesViewModel by lazy {
        ViewModelProviders.of(this).get(MiniGamesViewModel::class.java)
    }

    override fun getPageTitle(): String = ResourceHelper.getStringById(R.string.mini_games)

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?,
                                   savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_mini_games, container, false)
    }

    override fun onFirstShow(savedInstanceState: Bundle?) {
        super.onFirstShow(savedInstanceState)
        showLoading()
        // The observers follow this fragment's lifecycle and are registered once, on the first
        // show.
        viewModel.data.observe(this, Observer {
            if (it.isEmpty()) showEmpty() else {
                setupTabs(it)
                showContent()
            }
        })
        viewModel.failure.observe(this, Observer {
            if (NetworkUtils.isNetworkAvailable(NineAppsApplication.getAppContext())) showEmpty() else showNetError()
        })
        viewModel.fetchData()
    }

    override fun onRetry() {
        super.onRetry()
        showLoading()
        viewModel.fetchData()
    }

    private fun setupTabs(tabs: List<MiniGameTab>) {
        // Returns without change when the view is already gone.
        val viewPager = view?.findViewById<ViewPager>(R.id.viewPager) ?: return
        // A new set of pages is built each time data arrives.
        val pages = tabs.map { MiniGamesListFragment.FACTORY.newInstance(it.category) }
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed; the other
        // pages go no further than started.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = pages.size

            override fun getItem(position: Int): Fragment = pages[position]

            override fun getPageTitle(position: Int): CharSequence? = tabs[position].title
        }
        // Each tab takes its title from the adapter's getPageTitle, which is the category's title.
        requireView().findViewById<TabLayout>(R.id.tabLayout)!!.setupWithViewPager(viewPager)
    }

    companion object {

        fun newInstance(): MiniGamesFragment {
            val fragment = MiniGamesFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
