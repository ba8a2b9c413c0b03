/*
 * Shows one special page: a toolbar titled by the view model and a pager of SpecialListFragment
 * pages, one for each tag. onNewIntent reads the special id and data source, first from the
 * intent's URI query and then from the fragment arguments, which win when both are present. It
 * then requests the list using the PageNext tag from the arguments. The view model's replies
 * switch between the content and empty states, set the title and load the tag list that backs the
 * adapter and the custom tab views. When no tags are returned, the page's own tag becomes the
 * single, hidden tab.
 */
package app.special

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.prinerel.model.home.PageNext
import com.prinerel.model.special.SpecialTag
import com.prinerel.viewmodel.special.SpecialViewModel
import app.ui.widget.ToolbarView
import app.ui.widget.BaseCardView
import com.mobile.indiapp.widget.TouchViewPaper
import com.google.android.material.tabs.TabLayout
import com.ixnobex.feature.base.publish.ui.CustomTabLayout
import com.mobile.indiapp.R
import com.mobile.indiapp.activity.MainActivity
import com.mobile.indiapp.utils.StringUtils
import app.fragment.BaseAppFragment
import app.fragment.BaseFragment
import app.specials.ui.SpecialListFragment
import app.storage.prefs.SystemInfo
import app.util2.LogUtils
import java.lang.ref.SoftReference
import java.util.ArrayList
import java.util.HashMap

class SpecialFragment : BaseAppFragment() {

    private lateinit var mAdapter: SpecialPagerAdapter

    var returnHome = false
    var dataSource: String? = null
    private var specialId: Int = 0
    private lateinit var mSpeicalBar: ToolbarView
    private val downloadFlag = "1"
    private var logFrom: String? = null

    private var pageTag: PageNext? = null

    /**
     * Starts as an empty list, so the adapter reports zero pages until the view model supplies
     * tags.
     */
    private var tags: List<SpecialTag>? = ArrayList()

    private lateinit var mViewModel: SpecialViewModel
    /**
     * These getters look the views up on each access and throw if the fragment has no view yet.
     */
    private val tab_layout get() = requireView().requireViewById<CustomTabLayout>(R.id.tab_layout)
    private val view_page get() = requireView().requireViewById<TouchViewPaper>(R.id.view_page)
    var params = HashMap<Any?, Any?>()

    companion object {

        fun newInstance(): SpecialFragment {
            return SpecialFragment()
        }

    }

    override fun onRetry() {
        requestSpecial()
    }

    override fun showEmpty() {
        super.showEmpty()
        // Raises the toolbar above the empty state so that it stays visible.
        presenter.view.bringToFront()

        // For entries flagged with return_home, an empty page sends the user to the main screen
        // and closes this activity.
        if (returnHome) {
            MainActivity.start(requireActivity())
            requireActivity().finish()
        }
    }

    private fun requestSpecial() {
        val tag = pageTag
        // Without a PageNext tag there is nothing to fetch, so the empty state is shown at once.
        if (tag != null) {
            showLoading()
            mViewModel.fetchSpecialList(tag.mPath, 0, tag.cardId, tag.cardType, 1, 2)
        } else {
            showEmpty()
        }
    }

    private fun observeViewModel() {
        mViewModel.totalCount.observe(this, Observer { count ->
            LogUtils.logVerbose("special http code $count")
            // The value is compared with 200, the HTTP success code that the log line names it as;
            // any other value shows the empty state.
            if (count == 200) {
                showContent()
            } else {
                showEmpty()
            }
        })
        mViewModel.title.observe(this, Observer {
            mSpeicalBar.setTitle(it)
        })
        mViewModel.specialId.observe(this, Observer { cardId ->
            specialId = cardId
            // Every new id replaces the tag list and first makes the tab strip visible again, so
            // that a previous hide does not carry over.
            tags = mViewModel.getTabs(cardId)
            tab_layout.visibility = View.VISIBLE
            // Without tabs, the page itself is shown as the only tab
            if (tags.isNullOrEmpty()) {
                tab_layout.visibility = View.GONE
                pageTag?.let {
                    tags = listOf(SpecialTag(it.mPath, "", it.mParams))
                }
            }
            // Existing page fragments are kept by FragmentPagerAdapter, because getItemPosition is
            // not overridden; only the page count and titles are refreshed.
            mAdapter.notifyDataSetChanged()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasHeader(true)
        setFullScreen(false)
        // Built in onCreate because requestSpecial uses it and the observers are attached later.
        mViewModel = ViewModelProviders.of(this).get(SpecialViewModel::class.java)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.special_fragment, container, false)
    }


    /**
     * The adapter must exist before the observers are attached, because the specialId observer
     * calls notifyDataSetChanged on it.
     */
    override fun onContentCreated(view: View, savedInstanceState: Bundle?) {
        mAdapter = SpecialPagerAdapter(childFragmentManager)
        view_page.setCanScroll(false)
        view_page.adapter = mAdapter
        tab_layout.setupWithViewPager(view_page)
        // Passing null removes the selection indicator; the selected tab is marked only by its
        // text view's selected state.
        tab_layout.setSelectedTabIndicator(null)
        tab_layout.setCustomViewProvider(object : CustomTabLayout.CustomViewProvider {
            override fun createCustomView(position: Int): View? {
                val textView = layoutInflater.inflate(R.layout.layout_special_tab, tab_layout, false)
                val tv = textView.requireViewById<TextView>(R.id.text)
                // Reads the shared tags list, so the tab texts follow whatever list the adapter is
                // currently showing.
                tv.text = tags?.get(position)?.name ?: ""
                return textView
            }
        })
        tab_layout.addOnTabSelectedListener(TabTextSelectListener())
        observeViewModel()
        // createPresenter always returns a ToolbarView, so this cast holds.
        mSpeicalBar = presenter as ToolbarView
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        // Query parameters are read first, so the argument values read below replace them when
        // both are present.
        intent.data?.apply {
            dataSource = getQueryParameter("data_source")
            val specialId = getQueryParameter("specialId")
            val downloadFlag=getQueryParameter("download")
            val shouldDownload = this@SpecialFragment.downloadFlag == downloadFlag
            this@SpecialFragment.specialId = StringUtils.parseIntSafe(specialId)
        }
        arguments?.apply {
            if (containsKey("logF")) {
                logFrom = getString("logF")
            }
            if (containsKey("data_source")) {
                dataSource = getString("data_source")
            }
            if (containsKey("return_home")) {
                returnHome = getBoolean("return_home")
            }

            if (containsKey("key_from_where")) {
                val from = getString("key_from_where")
            }
            if (containsKey("specialId")) {
                specialId = getInt("specialId")
            }
            if (containsKey("type")) {
                val type = getString("type")
            }
            if (containsKey("keymap")) {
                val keymap = getSerializable("keymap") as HashMap<String, String>?
            }
            if (containsKey("category")) {
                val category = getString("category")
            }
            // Replaced on every call; when the key is missing, the tag becomes null and
            // requestSpecial shows the empty state.
            val tag=getSerializable("key_tag") as PageNext?
            pageTag = tag

            // When neither source gave an id, it falls back to the digits that
            // StringUtils.extractDigits pulls out of data_source, parsed safely.
            if (specialId == 0 && !TextUtils.isEmpty(dataSource)) {
                specialId = StringUtils.parseIntSafe(StringUtils.extractDigits(dataSource))
            }
        }

        // Each new intent triggers a fresh fetch with whatever tag is now set.
        requestSpecial()
    }

    override fun createPresenter(context: Context): BaseCardView {
        return ToolbarView(context)
    }

    inner class SpecialPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return tags?.size ?: 0
        }

        override fun getItem(position: Int): Fragment {
            // Reuses a page fragment already built for this position unless the system has cleared
            // its soft reference, in which case a new one is made.
            val fragmentRef = fragmentCache.get(position)
            var fragment: BaseFragment? = fragmentRef?.get()
            if (fragment == null) {
                fragment = SpecialListFragment.newInstance(logFrom)

                // Each page receives the activity's intent bundle plus its own tag under key_tab.
                val bundle = SystemInfo.getIntentBundle(requireActivity().intent).apply {
                    tags?.let {
                        putParcelable("key_tab", it[position])
                    }
                    // Only the first page is flagged as "all" and receives the special id as a
                    // string, so an id of 42 becomes "42".
                    if (position == 0) {
                        putBoolean("all", true)
                        putString("specialId", specialId.toString() + "")
                    }
                }

                fragment.arguments = bundle
                fragmentCache.put(position, SoftReference(fragment))
            }

            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tags?.get(position)?.name ?: ""
        }

        /**
         * Holds soft references, so cached pages can be reclaimed under memory pressure instead of
         * being pinned by the adapter.
         */
        private val fragmentCache = SparseArray<SoftReference<BaseFragment>>()

    }


    /**
     * Marks a tab's custom text view as selected or unselected, so the tab layout's state styling
     * can reflect the selection.
     */
    private class TabTextSelectListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.customView?.findViewById<TextView>(R.id.text)?.isSelected = false
        }


        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.customView?.findViewById<TextView>(R.id.text)?.isSelected = true

        }

    }

}
