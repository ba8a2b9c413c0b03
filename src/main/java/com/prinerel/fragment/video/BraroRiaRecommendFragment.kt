/*
 * Shows recommended video posts in a vertical list, plus a horizontal row of related apps built
 * the first time app data arrives. Arguments packed by newInstance are loaded in onCreate.
 * onFirstShow wires the observers and the list, then refreshData starts two separate requests
 * whose results come back on posts and apps. Any failure switches the page to the net-error state.
 * In onDestroy both adapters are asked to report what was shown.
 */
package com.prinerel.fragment.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fragment.BaseStateFragment
import app.braroria.ui.RecommendAppAdapter
import app.braroria.ui.RelatedAdapter
import app.sp.hook.ResourceHelper
import app.ui.widget.DividerItemDecoration
import com.prinerel.model.RequestFailure
import com.prinerel.model.video.GamePostItem
import com.prinerel.viewmodel.video.BraroRiaRecommendViewModel
import com.prinerel.widget.CustomRecyclerView
import com.mobile.indiapp.R
import com.mobile.indiapp.bean.AppDetails

class BraroRiaRecommendFragment : BaseStateFragment() {

    private val mViewModel: BraroRiaRecommendViewModel by lazy { ViewModelProviders.of(this).get(BraroRiaRecommendViewModel::class.java) }
    /**
     * Built lazily with the base fragment's trackInfo; it holds every post appended by setPosts.
     */
    private val mAdapter by lazy { RelatedAdapter(trackInfo) }
    /**
     * Stays null until apps first emits and is replaced on every emission, so onDestroy reports
     * only the latest adapter.
     */
    private var relevanceAdapter: RecommendAppAdapter? = null
    /**
     * A ViewStub can be inflated only once, so this flag limits inflation and layout-manager setup
     * to the first apps emission.
     */
    private var bottomInitialized = false

    override fun onRetry() {
        super.onRetry()
        refreshData()
    }

    /**
     * The two requests are independent; either can finish or fail first.
     */
    private fun refreshData() {
        mViewModel.fetchData()
        mViewModel.requestRecommendations()
    }

    private fun setupVideoList() {
        view!!.requireViewById<RecyclerView>(R.id.videoRv).layoutManager = LinearLayoutManager(activity)
        // The dimension is truncated to whole pixels and used as the spacing for every item
        // through ItemSpacingProvider.
        val startPadding = requireContext().resources.getDimension(R.dimen.ghs_masterview_pading_start).toInt()
        view!!.requireViewById<RecyclerView>(R.id.videoRv).addItemDecoration(DividerItemDecoration(1, ItemSpacingProvider(startPadding)))
        view!!.requireViewById<RecyclerView>(R.id.videoRv).adapter = mAdapter
        mAdapter.setPost(mViewModel.postItem)
    }

    private fun observeData() {
        mViewModel.posts.observe(this, Observer {
            setPosts(it)
        })
        // Any failure shows the net-error page, even when posts are already displayed; the failure
        // details are not used.
        mViewModel.failure.observe(this, Observer {
            showError(it)
        })
        mViewModel.apps.observe(this, Observer {
            showRelevantVideos(it)
        })
    }

    private fun showRelevantVideos(apps: List<AppDetails>) {
        if (!bottomInitialized) {
            bottomInitialized = true

            // Anything thrown by inflate is caught; the lookups that follow still require the
            // stub's views to be in the hierarchy.
            try {
                (view!!.requireViewById<ViewStub>(R.id.bottomLayout).inflate())
            } catch (t: Throwable) {

            }

            view!!.requireViewById<CustomRecyclerView>(R.id.relevance_recView).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        }

        // Each emission builds a new adapter from the post, the app list and trackInfo rather than
        // updating the old one.
        relevanceAdapter = RecommendAppAdapter(mViewModel.postItem, apps, trackInfo)
        view!!.requireViewById<CustomRecyclerView>(R.id.relevance_recView).adapter = relevanceAdapter
        // Re-set on every emission, replacing the previous listener.
        view!!.requireViewById<RelativeLayout>(R.id.title_layout).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Skips opening the page when the fragment is detached or its activity is closing.
                if (activity == null || activity!!.isFinishing) {
                    return
                }

                mViewModel.openAggregationPage(activity!!)
            }
        })
    }

    private fun setPosts(posts: List<GamePostItem>) {
        // Posts are appended, so each emission adds to what is already listed.
        showContent()
        mAdapter.addItems(posts)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOverlayEnabled(false)
        hasHeader = true
        mViewModel.loadArguments(arguments)
    }

    override fun onDestroy() {
        super.onDestroy()
        // relevanceAdapter is still null if apps never emitted, so its report is skipped.
        mAdapter.reportShown()
        relevanceAdapter?.reportShown()
    }

    override fun getPageTitle(): String? {
        return ResourceHelper.getStringById(com.gamefun.apk2v.R.string.tab_video_recommend)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout must contain videoRv and the bottomLayout stub.
        return inflater.inflate(R.layout.fragment_game_post_recommend, container, false)
    }

    override fun onFirstShow(savedInstanceState: Bundle?) {
        super.onFirstShow(savedInstanceState)
        observeData()
        setupVideoList()
        showLoading()
        // Loading is shown first; the posts observer later switches to content.
        refreshData()
    }

    private fun showError(failure: RequestFailure) {
        showNetError()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Uses the same argument keys as the comment fragment; loadArguments reads them back.
         */
        fun newInstance(pkg: String, post: GamePostItem?): BraroRiaRecommendFragment {
            return BraroRiaRecommendFragment().apply {
                arguments = Bundle().also {
                    it.putString("app_pkg", pkg)
                    it.putSerializable("item_post", post)
                }
            }
        }
    }

    // Gives every item the same spacing
    class ItemSpacingProvider(val startSpacing: Int) : DividerItemDecoration.SpacingProvider {

        /**
         * Position and orientation are ignored: with startSpacing 16, every item gets 16.
         */
        override fun getSpacing(itemPosition: Int, orientation: Int): Int {
            return startSpacing
        }
    }
}
