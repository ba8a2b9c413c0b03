/*
 * Shows a game post detail screen: a video player, the post's author and description, an app card
 * with a download button, and a tabbed pager. onCreate creates the view model and the player
 * component. createContentView inserts the control layout for the current orientation, then hands
 * the view to the player and registers it for lifecycle events. onNewIntent reads the post from
 * the "data" extra, shows it, starts the video and requests the game detail. Once onFirstShow
 * subscribes, the LiveData results fill the app card, load the tabs and fetch the comment count.
 */
package app.feed.gamepost

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayoutMediator
import app.util2.LogUtils
import app.fragment.BaseFragment
import app.fragment.BaseStateFragment
import app.util2.DetailTextStyler
import app.update.ThemeManager
import app.stat2.StatisticsManager
import app.sp.hook.ActivityUtils
import app.sp.hook.EventTracker
import app.track.ExposeTracker
import app.track.TrackHelper
import app.track.TrackInfoFactory
import app.video.control.VideoControlView
import app.viewmodel.state.DialogStateViewModel
import com.prinerel.component.video.BraroRiaDetailPlayComponent
import com.prinerel.model.video.Author
import com.prinerel.model.video.GamePostItem
import com.prinerel.viewmodel.video.GamePostDetailViewModel
import com.google.android.material.tabs.TabLayout
import com.mobile.indiapp.R
import com.mobile.indiapp.activity.AppDetailActivity
import com.mobile.indiapp.activity.BaseActivity
import com.mobile.indiapp.bean.AppDetails
import com.mobile.indiapp.widget.DownloadButton

class GamePostDetailFragment : BaseStateFragment(), View.OnClickListener {

    /**
     * Scoped to this fragment and created in onCreate, so it must exist before onNewIntent calls
     * fetchGameDetail.
     */
    private lateinit var mDetailViewModel: GamePostDetailViewModel
    /**
     * Set only by onNewIntent; the gameDetail observer checks it for null to decide whether the
     * fetched author replaces the shown one.
     */
    private var post: GamePostItem? = null
    /**
     * Created in onCreate, given the view in createContentView, and then driven by fragment
     * lifecycle events through addObserver.
     */
    private lateinit var mPlayerObserver: BraroRiaDetailPlayComponent
    /**
     * Assigned in onContentCreated; playVideo reads it, and reading it before that assignment
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mVideoLayout: ConstraintLayout

    //<editor-fold  desc="Lifecycle">
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDetailViewModel = ViewModelProviders.of(this).get(GamePostDetailViewModel::class.java)
        mPlayerObserver = BraroRiaDetailPlayComponent()
        overlayEnabled = false
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.logVerbose("onDestroy $this")
    }

    override fun onStop() {
        super.onStop()
        LogUtils.logVerbose("onStop")
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_video_detail_fragment, container, false)
        // The control layout is inserted before init receives the view, so the player component
        // gets the tree with the controls already in place.
        insertOrientationLayout(view as ViewGroup)
        mPlayerObserver.init(activity as BaseActivity, view)
        lifecycle.addObserver(mPlayerObserver)
        return view
    }

    override fun onFirstShow(savedInstanceState: Bundle?) {
        observeViewModel()
    }

    override fun onContentCreated(view: View, savedInstanceState: Bundle?) {
        mVideoLayout = view.findViewById(R.id.video_layout)
        requireView().findViewById<ImageView>(R.id.nav_back).setOnClickListener(this)
    }

    override fun onNewIntent(intent: Intent?) {
        intent?.apply {
            // If the extra is absent, the current post is left unchanged; if it is present but not
            // a GamePostItem, the safe cast sets post to null and only setPostItem(null) runs.
            getSerializableExtra("data")?.apply {
                post = this as? GamePostItem
                mPlayerObserver.setPostItem(post)
                post?.apply {
                    author?.apply(::showAuthor)
                    setDescription(title)
                    playVideo()
                    mDetailViewModel.fetchGameDetail(packageName, itemId)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //</editor-fold>

    //<editor-fold  desc="View">
    private fun observeViewModel() {
        mDetailViewModel.gameDetail.observe(this, Observer {
            it?.app?.apply {
                // Each gameDetail emission stamps the app with a new batch id, the current epoch
                // milliseconds as a string.
                batchId = System.currentTimeMillis().toString()
                showAppInfo(this, it.post)
            }

            it?.post?.apply {
                author?.apply {
                    // The first attachment's fields are read with getOrNull(0), so a post with no
                    // attachments logs null for c_type and resource_id instead of throwing.
                    StatisticsManager.getInstance().logEvent(
                        "group_detail_show",
                        "post_id", itemId,
                        "post_uid", uid,
                        "post_type", postType,
                        "c_type", attachments.getOrNull(0)?.ctype,
                        "resource_id", attachments.getOrNull(0)?.resourceId
                    )

                    //NOTE:不直接刷新作者信息
                    if (post == null) {
                        // Runs only when no post came from the intent, so an author already shown
                        // from the intent is kept.
                        showAuthor(this)
                    }
                }
            }

            it?.post?.apply {
                // A detail without an app still loads tabs, with an empty package name.
                val packageName = it.app?.packageName ?: ""
                setPost(packageName, this)
                // Requested after loadTabs; if the count arrives before any tab exists,
                // setCommentCount finds no tab at index 1 and drops it.
                mDetailViewModel.fetchCommentNum(itemId)
            }
        })

        mDetailViewModel.tabFragments.observe(this, Observer {
            setupViewPager(it)
        })

        mDetailViewModel.commentNum.observe(this, Observer {
            setCommentCount(it)
        })
    }


    private fun playVideo() {
        // A null or empty attachment list plays nothing; otherwise the first attachment's videoUrl
        // is used, and url!! throws if that URL is null.
        post?.attachments?.apply {
            if (isNotEmpty()) {
                val url = post?.attachments?.get(0)?.videoUrl
                val model =
                    ViewModelProviders.of(activity)[DialogStateViewModel::class.java]
                val params = VideoControlView.Companion.buildParams(
                    url!!,
                    null,
                    mPlayerObserver,
                    model.getPosition()
                )
                mPlayerObserver.setVideoView(mVideoLayout, params)
            }
        }
    }

    private fun setupViewPager(q: List<BaseFragment>) {
        val viewPager = requireView().findViewById<ViewPager2>(R.id.viewpager2)
        // A new adapter is built for each tabFragments emission; pages are returned by index from
        // the emitted list.
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return q.size
            }

            override fun createFragment(position: Int): Fragment {
                return q[position] as Fragment
            }

        }
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.background = ThemeManager.of(activity)[R.attr.bg_game_post_details2_top]
        // the tab text view is styled from the current theme's attributes
        TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            tab.setCustomView(R.layout.layout_common_tab_bar)
            val textView = tab.customView?.findViewById<TextView>(android.R.id.text1)
            tab.setText(q[position].pageTitle)
            textView?.setTextColor(ThemeManager.of(activity).getColor(R.attr.bg_game_post_details_tab_color))
            textView?.background = ThemeManager.of(activity)[R.attr.bg_details_tab]
        }).attach()
    }

    private fun setCommentCount(numStr: String?) {
        // Null or empty counts leave the tab text unchanged.
        if (numStr.isNullOrEmpty()) {
            return
        }
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        val commentTab = tabLayout.getTabAt(1) ?: return
        // The count is appended to the current text, e.g. "Comments" with "12" becomes
        // "Comments(12)"; a second emission of "13" would give "Comments(12)(13)".
        commentTab.setText("${commentTab.text}($numStr)")
    }

    private fun setDescription(text: String?) {
        requireView().findViewById<TextView>(R.id.tv_desc).text = text
    }

    private fun setPost(pkgName: String, post: GamePostItem) {
        mDetailViewModel.loadTabs(pkgName, post)
    }

    private fun showAuthor(authorItem: Author) {
        val tvUserName = requireView().findViewById<TextView>(R.id.tv_user_name)
        tvUserName.text = authorItem.nickName
        // Non-official authors leave the name's compound drawables as they were, so an earlier
        // verified icon is not cleared.
        if (authorItem.isOfficial) {
            tvUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vec_verified, 0)
        }
        // Loads the avatar into the avatar view with a circular crop.
        Glide.with(this).load(authorItem.avatar).circleCrop()
            .into(requireView().findViewById<ImageView>(R.id.iv_avatar))
    }

    private fun showAppInfo(app: AppDetails, post: GamePostItem?) {
        val layoutApp = requireView().findViewById<ConstraintLayout>(R.id.layout_app)
        layoutApp.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_app_name).text = app.title
        // The rating is halved with float division, e.g. a rateScore of 9 shows "4.5".
        requireView().findViewById<TextView>(R.id.tv_score).text = (app.rateScore / 2f).toString()
        requireView().findViewById<TextView>(R.id.tv_size).text = app.size
        DetailTextStyler.bindGameInfo(
            app,
            requireView().findViewById(R.id.tv_game_desc),
            requireView().findViewById(R.id.tv_score),
            requireView().findViewById(R.id.tv_size),
            requireView().findViewById(R.id.tv_app_name)
        )

        Glide.with(this).load(app.icon).centerCrop()
            .into(requireView().findViewById<ImageView>(R.id.iv_app))

        // Copies the fragment's trackInfo with this app's details, then sets the tracking
        // parameter that the card click also passes on.
        val info =
            TrackInfoFactory.copyFromDetails(trackInfo, app).apply {
                fParam = TrackHelper.appendCommonType("1004_0_0_0_0")
            }
        requireView().findViewById<DownloadButton>(R.id.download_button).apply {
            trackInfo = info
        }
        // An exposure is recorded on every gameDetail emission that carries an app.
        ExposeTracker.getInstance().handleTrack(info)
        requireView().findViewById<DownloadButton>(R.id.download_button)
            .bindApp(app, "1004_0_0_0_0", null)

        requireView().findViewById<DownloadButton>(R.id.download_button)
            .setOnLogClickListener(LogClickListener(app, post))

        // A card click opens the app detail page with the same fParam as the download button and
        // logs a group_detail_click event.
        requireView().findViewById<ConstraintLayout>(R.id.layout_app).setOnClickListener {
            AppDetailActivity.startDetailBySource(activity, app, info.fParam)
            EventTracker.trackPostEvent("group_detail_click", app, post)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.nav_back -> {
                // While the player reports playing, a tap on the back arrow does nothing here;
                // otherwise the activity finishes.
                if (!mPlayerObserver.isPlaying()) {
                    activity.finish()
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Returns the player's playing flag, so the result changes with the current playback
        // state.
        return mPlayerObserver.isPlaying()
    }

    /**
     * Portrait puts the normal control layout at index 0 of the constraint_video LinearLayout and
     * exits fullscreen. Landscape adds the full-screen layout to the root container and enters
     * fullscreen.
     */
    private fun insertOrientationLayout(container: ViewGroup) {
        val isPortrait =
            activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val layout =
            if (!isPortrait) R.layout.layout_video_play_control_full_screen else R.layout.layout_video_play_control

        if (isPortrait) {
            val videoLayout = container.findViewById<LinearLayout>(R.id.constraint_video)
            videoLayout.addView(
                LayoutInflater.from(activity).inflate(
                    layout,
                    videoLayout,
                    false
                ), 0
            )
            ActivityUtils.exitFullscreen(activity)
        } else {
            // It is inserted just before the last child, e.g. at index 2 when there are 3
            // children, so that last child stays after it; with no children the index is -1 and
            // addView appends.
            container.addView(
                LayoutInflater.from(activity).inflate(
                    layout,
                    container,
                    false
                ), container.childCount - 1
            )
            ActivityUtils.enterFullscreen(activity)
        }
    }
    //</editor-fold>

    companion object {
        /**
         * Takes no arguments; the post reaches the fragment later through onNewIntent.
         */
        fun createFragment(): GamePostDetailFragment {
            val fragment = GamePostDetailFragment()
            return fragment
        }
    }

    /**
     * Given to the download button; on each logged click it records the app, the post and the
     * installed flag as a string, e.g. "true".
     */
    internal class LogClickListener(var app: AppDetails?, var post: GamePostItem?) :
        DownloadButton.OnLogClickListener {
        override fun onLogClick(isInstalled: Boolean) {
            EventTracker.trackPostEvent(
                "group_detail_click", app, post, "installed", isInstalled.toString()
            )
        }
    }
}
