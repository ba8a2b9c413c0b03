/*
 * Shows the comments of one post as a paged vertical list, with the base fragment switching
 * between loading, content, empty and net-error states. newInstance packs the package name and
 * post into arguments, and the view model reads them in onCreate. onFirstShow then wires the
 * observers and the list and requests the first page, which arrives on comments. When the user
 * scrolls, further pages are requested with the adapter's lastCid and are appended from
 * moreComments. An error shows the net-error page only while the adapter still holds nothing.
 */
package com.prinerel.fragment.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.dialog.DividerItemDecoration
import app.fragment.BaseStateFragment
import app.braroria.ui.CommentAdapter
import app.sp.hook.EventTracker
import app.sp.hook.ResourceHelper
import app.util2.DisplayUtil
import com.prinerel.model.video.GamePostItem
import com.prinerel.model.video.BraroRiaCommentBean
import com.prinerel.viewmodel.video.BraroRiaCommentViewModel
import com.mobile.indiapp.R
import com.mobile.indiapp.bean.ResultResource
import com.mobile.indiapp.widget.xrecycler.XRecyclerView

class BraroRiaCommentFragment: BaseStateFragment() {

    /**
     * Registered through setResources in onCreate, so the showEmpty call in the comments observer
     * displays this drawable and text.
     */
    class EmptyCommentState : BaseStateFragment.ResourceProvider() {
        override fun emptyResource(): ResultResource {
            return ResultResource(R.drawable.status_empty_comment, com.gamefun.apk2v.R.string.no_comment, 0, false)
        }
    }

    /**
     * Lazy, so the first access (readArguments in onCreate) creates it; ViewModelProviders scopes
     * it to this fragment.
     */
    private val mViewModel: BraroRiaCommentViewModel  by lazy { ViewModelProviders.of(this).get(BraroRiaCommentViewModel::class.java) }
    /**
     * Starts with an empty list; its contents decide both the paging cursor (lastCid) and whether
     * an error replaces the page.
     */
    private val mAdapter by lazy { CommentAdapter(ArrayList<BraroRiaCommentBean>()) }

    /**
     * Fetches with no cursor, so the result comes back through comments and re-runs the
     * empty/content decision.
     */
    override fun onRetry() {
        super.onRetry()
        mViewModel.fetchData()
    }

    /**
     * Each step looks the list up again by id; view!! throws if this runs before the view exists,
     * so it is only called from onFirstShow.
     */
    private fun setupRecyclerView() {
        view!!.requireViewById<XRecyclerView>(R.id.recycler_view_common).setBackgroundResource(R.color.color_ffffff)
        view!!.requireViewById<XRecyclerView>(R.id.recycler_view_common).layoutManager = LinearLayoutManager(activity)
        view!!.requireViewById<XRecyclerView>(R.id.recycler_view_common).addItemDecoration(
            DividerItemDecoration.Builder().apply {
                setOrientation(LinearLayoutManager.VERTICAL)
                setHideFirst(true)
                setHideLast(true)
                // Gives a 1dp divider inset 12dp on both sides, hidden before the first and after
                // the last row.
                setDividerColor(ContextCompat.getColor(view!!.requireViewById<XRecyclerView>(R.id.recycler_view_common).context, R.color.color_e8eaeb))
                setDividerSize(DisplayUtil.dpToPx(1f))
                setPaddingStart(DisplayUtil.dpToPx(12f))
                setPaddingEnd(DisplayUtil.dpToPx(12f))
            }.build()
        )
        view!!.requireViewById<XRecyclerView>(R.id.recycler_view_common).adapter = mAdapter
        // Pull-to-refresh is turned off and onRefresh below does nothing; only load-more paging is
        // used.
        view!!.requireViewById<XRecyclerView>(R.id.recycler_view_common).setPullRefreshEnabled(false)
        view!!.requireViewById<XRecyclerView>(R.id.recycler_view_common).setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {
                // The next page depends entirely on what the adapter already holds.
                val cid = mAdapter.lastCid
                // No cursor left: stop loading further pages
                if (cid.isEmpty()) {
                    view!!.requireViewById<XRecyclerView>(R.id.recycler_view_common).setNoMore(false)
                    view!!.requireViewById<XRecyclerView>(R.id.recycler_view_common).setLoadingMoreEnabled(false)
                } else {
                    // The result of this call arrives through moreComments, not comments.
                    mViewModel.fetchData(cid)
                }
            }

            override fun onRefresh() {

            }
        })
        // The post was loaded into the view model from the arguments in onCreate.
        mAdapter.setPost(mViewModel.getPostItem())
    }

    private fun observeViewModel() {
        // Observers are bound to the fragment itself, and this method runs once from onFirstShow.
        mViewModel.comments.observe(this, Observer {
            if (it.isEmpty()) {
                showEmpty()
            } else {
                showContent()
                mAdapter.addComments(it)
            }
        })
        mViewModel.moreComments.observe(this, Observer {
            // The error branch below makes the same call, so a failed page and a loaded page leave
            // the list's load-more state alike.
            view!!.requireViewById<XRecyclerView>(R.id.recycler_view_common).setNoMore(false)
            mAdapter.addComments(it)
        })
        mViewModel.error.observe(this, Observer {
            // A failure after some comments are shown keeps them on screen instead of switching to
            // the error page.
            if (mAdapter.isEmpty()) {
                showNetError()
            } else {
                view!!.requireViewById<XRecyclerView>(R.id.recycler_view_common).setNoMore(false)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOverlayEnabled(false)
        hasHeader = true
        setResources(EmptyCommentState())
        // Reads the bundle that newInstance filled.
        mViewModel.readArguments(arguments)
    }

    override fun getPageTitle(): String? {
        return ResourceHelper.getStringById(com.gamefun.apk2v.R.string.tab_video_commend)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout must contain recycler_view_common, which every lookup above requires.
        return inflater.inflate(R.layout.fragment_app_list, container, false)
    }

    override fun onFirstShow(savedInstanceState: Bundle?) {
        super.onFirstShow(savedInstanceState)
        // Observers are registered before the first fetch starts, so its result has a listener
        // when it arrives.
        observeViewModel()
        setupRecyclerView()
        showLoading()
        mViewModel.fetchData()
        // Logs the show event together with the post the page was opened for.
        EventTracker.trackPostEvent(
                "group_detail_review_show",
                null,
                mViewModel.getPostItem()
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        /**
         * post may be null; it is stored with putSerializable under the keys readArguments
         * expects.
         */
        fun newInstance(pkg: String, post: GamePostItem?): BraroRiaCommentFragment {
            return BraroRiaCommentFragment().apply {
                arguments = Bundle().also {
                    it.putString("app_pkg", pkg)
                    it.putSerializable("item_post", post)
                }
            }
        }
    }
}
