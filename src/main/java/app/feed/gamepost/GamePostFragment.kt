/*
 * Shows a paged list of game posts from GamePostViewModel in an XRecyclerView, with inline video
 * playback through one VideoControlView. onCreate gets the view model; onContentCreated then
 * builds the list, wires the auto-play listener, requests the first page and starts observing.
 * Refresh, retry and the initial load call fetchBraroRiaList(true); load-more calls it with false.
 * The observers check gamePostPage to decide whether to replace or append items. Visibility
 * callbacks pause or resume the video and report exposure.
 */
package app.feed.gamepost

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import app.fragment.BaseStateFragment
import app.braroria.ui.GamePostAdapter
import app.sp.hook.ResourceHelper
import app.util2.NetworkUtils
import app.video.control.VideoControlView

import com.prinerel.viewmodel.video.GamePostViewModel
import com.gamefun.apk2v.R
import com.mobile.indiapp.activity.BaseActivity
import com.mobile.indiapp.widget.xrecycler.XRecyclerView

class GamePostFragment : BaseStateFragment(), XRecyclerView.LoadingListener {
    private lateinit var recyclerView: XRecyclerView
    private lateinit var adapter: GamePostAdapter
    private lateinit var videoController: VideoControlView
    private lateinit var viewModel: GamePostViewModel
    /**
     * One instance serves as both the adapter's dependency and a scroll listener. It is reset
     * whenever page 1 data arrives.
     */
    private lateinit var itemPlayer: VideoAutoPlayListener

    companion object {
        fun newInstance(): GamePostFragment {

            val fragment = GamePostFragment()

            return fragment
        }
    }


    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_game_post, container, false)
    }

    override fun getPageTitle(): String {
        return ResourceHelper.getStringById(R.string.for_you)
    }

    override fun onContentCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.requireViewById(R.id.recycler_view)
        recyclerView.setLoadingListener(this)
        recyclerView.setLoadingMoreEnabled(true)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())

        videoController = VideoControlView(requireActivity() as BaseActivity)
        // The order matters here: the controller must exist before the listener, and the listener
        // before the adapter.
        itemPlayer = VideoAutoPlayListener(videoController)
        adapter = GamePostAdapter(itemPlayer)

        //这里是设置recyclerView的适配器
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(itemPlayer)

        // The first fetch starts before observeViewModel registers any observers.
        viewModel.fetchBraroRiaList(true)

        showLoading()

        observeViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so the model exists before onContentCreated calls
        // fetchBraroRiaList.
        viewModel = ViewModelProviders.of(this).get(GamePostViewModel::class.java)

        hasHeader = true
        setOverlayEnabled(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller is released only here, not in onDestroyView.
        videoController.release()
    }

    override fun onVisible(bundle: Bundle?) {
        super.onVisible(bundle)
        val playerState = videoController.playerState
        // Playback resumes only when the controller reports state 4. Any other state leaves it
        // untouched.
        if (playerState == 4) {
            videoController.playVideo()
        }
    }

    override fun onInVisible(bundle: Bundle?) {
        super.onInVisible(bundle)
        videoController.pauseVideo()
        // Exposure is reported each time the fragment becomes invisible, after the video is
        // paused.
        adapter.reportExposure()
    }

    override fun onLoadMore() {
        viewModel.fetchBraroRiaList(false)
    }

    override fun onRefresh() {
        viewModel.fetchBraroRiaList(true)
    }

    private fun observeViewModel(){
        viewModel.loading.observe(this, Observer {
            // The !! throws if loading ever emits null.
            recyclerView.setLoadingMore(it!!)
        })

        viewModel.allBraroRiaList.observe(this, Observer {
            // Page 1 replaces the list. Any later page appends to it. For example, page 1 with
            // zero items resets the players and shows the empty state without calling setItems.
            // Page 3 with zero items appends nothing but still stops the load-more spinner.
            if (viewModel.gamePostPage == 1){
                itemPlayer.resetViews()
                if (it==null || it.isEmpty()){
                    showEmpty()
                }
                else{
                    showContent()
                    adapter.setItems(it)
                    recyclerView.refreshComplete()
                }
            }
            else{
                if (it != null && !it.isEmpty()) {
                    adapter.addItems(it)
                }
                recyclerView.setLoadingMore(false)
            }
        })

        viewModel.isRefresh.observe(this, Observer {
            // When refreshing ends, both spinners stop. If the adapter still holds zero items, the
            // fragment shows a network error while offline, otherwise the empty state.
            if (!it){
                recyclerView.refreshComplete()
                recyclerView.setLoadingMore(false)
                if (adapter.itemCount == 0) {
                    if (!NetworkUtils.isNetworkAvailable(requireActivity())) {
                        showNetError()
                    } else {
                        showEmpty()
                    }
                }
            }
        })
    }

    override fun onRetry() {
        super.onRetry()
        viewModel.fetchBraroRiaList(true)
    }


    fun scrollToTop(){
        // Any exception is swallowed. This includes an uninitialized recyclerView if this is
        // called before onContentCreated.
        try {
            recyclerView.scrollToPosition(0)
        }catch (e:Exception){

        }
    }
}
