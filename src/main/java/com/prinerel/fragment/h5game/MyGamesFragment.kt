/*
 * Shows the user's games in a three-column grid, with an edit mode for selecting and deleting
 * them. Game lists arrive from the view model's getMyGames LiveData and are pushed into the
 * adapter, and each list also decides whether the empty page or the content is shown. A second
 * LiveData carries loading states that open and close a progress dialog. Observers are attached
 * once, on first show, while every resume asks the view model to refresh using the games the
 * adapter currently holds.
 */
package com.prinerel.fragment.h5game

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import app.minigame.adapter.MyGameAdapter
import app.sp.hook.ResourceHelper
import app.util2.ProgressDialogs
import app.fragment.BaseStateFragment
import link.router.LinkIntents
import app.stat2.StatisticsManager
import com.prinerel.viewmodel.h5game.MyGameViewModel
import com.prinerel.widget.CustomVerticalRecyclerView
import com.mobile.indiapp.R
import com.mobile.indiapp.bean.ResultResource

class MyGamesFragment: BaseStateFragment() {

    /**
     * Progress dialog opened by loading state 1; the reference is kept so a later state 2, or a
     * repeated 1, can dismiss it.
     */
    private var dialog: Dialog? = null

    /**
     * Created on first access and scoped to this fragment, so every call below talks to the same
     * instance.
     */
    private val viewModel: MyGameViewModel by lazy {
        ViewModelProviders.of(this).get(MyGameViewModel::class.java)
    }

    /**
     * Empty page shown when the game list is empty: an icon, a no-games message and an explore
     * label.
     */
    private class EmptyState : BaseStateFragment.ResourceProvider() {
        override fun emptyResource(): ResultResource {
            return ResultResource(R.drawable.ic_empty_support, com.gamefun.apk2v.R.string.no_my_game, 0, com.gamefun.apk2v.R.string.explore_game)
        }
    }

    /**
     * Lazy, so trackInfo is read when the adapter is first used rather than while the fragment is
     * being constructed.
     */
    private val adapter: MyGameAdapter by lazy {
        MyGameAdapter(trackInfo)
    }

    /**
     * Retry here does not reload the list; it logs the explore click and opens the games page
     * through a portal link.
     */
    override fun onRetry() {
        StatisticsManager.getInstance().logEvent("mygames_explore_click")
        LinkIntents.startViewIntent(activity, "portal://Main/GAMES?logF=1009_0_0_0_0", null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These base-class settings are made in onCreate, before the content view and the empty
        // page are built.
        setOverlayEnabled(false)
        setHasHeader(true)
        setResources(EmptyState())
    }

    override fun onResume() {
        super.onResume()
        // Passes the games currently on screen, so the view model refreshes from what the user
        // already sees.
        viewModel.refreshGames(adapter.getGames())
    }

    private fun observeData(){
        // The loading state stays until the first list value arrives from the view model.
        showLoading()
        viewModel.getMyGames().observe(this, Observer {
            // The adapter is updated before the state is chosen, so an empty list also clears
            // previously shown games.
            adapter.setGames(it)
            if (it.isEmpty()){
                showEmpty()
            }else {
                showContent()
            }
        })
        // 1 opens the progress dialog, 2 closes it
        viewModel.getLoadingState().observe(this, Observer {
            when (it) {
                1 -> {
                    // Any open dialog is dismissed before a new one is shown, so repeated state 1
                    // values never leave an earlier dialog unreachable.
                    dialog?.dismiss()
                    dialog = ProgressDialogs.showSimpleProgress(activity)
                }
                2 -> {
                    dialog?.dismiss()
                }
            }
        })
    }

    override fun getPageTitle(): String = ResourceHelper.getStringById(com.gamefun.apk2v.R.string.my_games)

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?,
                                   savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_my_games, container, false)
    }

    override fun onContentCreated(view: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(view, savedInstanceState)
        requireView().requireViewById<CustomVerticalRecyclerView>(R.id.recyclerView).apply{
            // Three columns per row.
            layoutManager = GridLayoutManager(view?.context, 3)
        }
        requireView().requireViewById<CustomVerticalRecyclerView>(R.id.recyclerView).adapter = adapter
        // Entering edit mode hides the edit icon and shows the cancel button and the delete bar;
        // cancelTv below undoes exactly these three changes.
        requireView().requireViewById<ImageView>(R.id.editIv).setOnClickListener {
            adapter.toggleEditMode()
            it.visibility = View.GONE
            requireView().requireViewById<TextView>(R.id.cancelTv).visibility = View.VISIBLE
            requireView().requireViewById<LinearLayout>(R.id.editOperateLayout).visibility = View.VISIBLE
        }
        requireView().requireViewById<TextView>(R.id.cancelTv).setOnClickListener {
            adapter.toggleEditMode()
            it.visibility = View.GONE
            requireView().requireViewById<ImageView>(R.id.editIv).visibility = View.VISIBLE
            requireView().requireViewById<LinearLayout>(R.id.editOperateLayout).visibility = View.GONE
        }
        requireView().requireViewById<TextView>(R.id.selAllTv).setOnClickListener {
            adapter.selectAll()
        }
        requireView().requireViewById<FrameLayout>(R.id.confirmBtn).setOnClickListener {
            // With nothing selected, the view model is never asked to delete.
            if (adapter.getSelectedGames().isEmpty()){
                return@setOnClickListener
            }
            // toList hands the view model a new list, separate from the adapter's selection
            // collection.
            viewModel.deleteGames(adapter.getSelectedGames().toList())
        }
    }

    /**
     * Observers are attached here rather than in onCreate, so data loading starts only when the
     * page is first shown.
     */
    override fun onFirstShow(savedInstanceState: Bundle?) {
        super.onFirstShow(savedInstanceState)
        observeData()
    }

    override fun onInVisible(savedInstanceState: Bundle?) {
        super.onInVisible(savedInstanceState)
        // Shown games are reported when the page becomes invisible.
        adapter.reportShown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Attaches an empty arguments bundle.
         */
        fun newInstance(): MyGamesFragment {
            val fragment = MyGamesFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
