/*
 * Shows a pageable list of apps for one special, driven by a SpecialViewModel. onCreate creates
 * the view model, registers its observers and only then reads the arguments: the id comes from
 * "specialId" or from digits in the data source, alongside the tag, type and key map.
 * onContentCreated wires the recycler view and adapter and requests the first page, unless apps
 * were copied from the parent's view model. Refresh resets the page to 1 and load-more advances
 * it; both go through requestSpecialList, which sends nothing while specialTag is null. Results
 * return through two LiveData: specialId feeds the adapter and picks content or empty state, and
 * totalCount carries an HTTP code that ends the loading indicators.
 */
package app.specials.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.fragment.BaseAppFragment
import app.special.adapter.SpecialAppAdapter
import app.util2.LogUtils
import app.util2.NetworkUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.prinerel.model.special.SpecialTag
import com.prinerel.viewmodel.special.SpecialViewModel
import com.mobile.indiapp.R
import com.mobile.indiapp.bean.AppDetails
import com.mobile.indiapp.common.NineAppsApplication
import com.mobile.indiapp.utils.StringUtils
import com.mobile.indiapp.widget.xrecycler.HomeRecyclerView

class SpecialListFragment : BaseAppFragment(), HomeRecyclerView.LoadingListener {
    companion object {
        /**
         * A fragment built here carries only "logF", so without "key_tab" its specialTag stays
         * null and no list request is sent.
         */
        fun newInstance(logF: String?): SpecialListFragment {
            val fragment = SpecialListFragment()
            val args = Bundle()
            args.putString("logF", logF)
            fragment.arguments = args
            return fragment
        }
    }

    var logF: String? = null
    var dataSource: String? = null
    var type: String? = null
    /**
     * Taken from the "specialId" argument or, when that is empty, from the digits of dataSource,
     * then converted with parseIntSafe.
     */
    var specialId = 0
    var specialTag: SpecialTag? = null
    /**
     * Handed to the adapter with every data set; the "keymap" argument replaces the whole map.
     */
    var keyMap = HashMap<String, String>()
    /**
     * 1-based page number sent with each request.
     */
    var page = 1
    /**
     * Non-null only when apps were copied from the parent's view model, which makes
     * onContentCreated skip the initial request.
     */
    var appList: List<AppDetails>? = null
    var adapter: SpecialAppAdapter? = null
    private var requestManager: RequestManager? = null
    private lateinit var viewModel: SpecialViewModel
    var recyclerView: HomeRecyclerView? = null
    private var rootView: View? = null

    override fun onRetry() {
        showLoading()
        requestSpecialList()
    }

    private fun parseArguments() {
        val args = arguments
        args?.let {
            if (args.containsKey("logF")) {
                logF = args.getString("logF")
            }
            if (args.containsKey("data_source")) {
                dataSource = args.getString("data_source")
            }
            if (args.containsKey("key_from_where")) {
                args.getString("key_from_where")
            }
            var strSpecialId: String? = null
            if (args.containsKey("specialId")) {
                strSpecialId = args.getString("specialId")
            }
            if (args.containsKey("keymap")) {
                keyMap = args.getSerializable("keymap") as java.util.HashMap<String, String>
            }
            if (args.containsKey("category")) {
                args.getString("category")
            }
            if (args.containsKey("type")) {
                type = args.getString("type")
            }

            // Fall back to the id carried in the data source
            if (TextUtils.isEmpty(strSpecialId) && !TextUtils.isEmpty(dataSource)) {
                strSpecialId = StringUtils.extractDigits(dataSource)
            }
            specialId = StringUtils.parseIntSafe(strSpecialId)
            specialTag = args.getParcelable("key_tab")
            // Copies the apps the parent already holds for this id into this fragment's own view
            // model, so viewModel must be assigned before this runs, as onCreate does.
            if (args.containsKey("all") && args.getBoolean("all")) {
                val parentFragment = parentFragment
                if (parentFragment != null) {
                    val viewModel = ViewModelProviders.of(parentFragment).get(SpecialViewModel::class.java)
                    appList = viewModel.getApps(specialId)
                    this.viewModel.addApps(specialId, appList)
                }
            }
        }
    }

    private fun requestSpecialList() {
        specialTag?.let {
            // A missing type is sent as an empty string; the tag's url and args come from the
            // "key_tab" argument.
            viewModel.fetchSpecialList(it.url, 0L, specialId, type ?: "", page, 2, it.args)
        }
    }

    private fun observeViewModel() {
        // A null list for the emitted id leaves the screen unchanged, while an empty list shows
        // the empty state.
        viewModel.specialId.observe(this, { specialId ->
            val appList = viewModel.getApps(specialId)
            appList?.let {
                adapter!!.setData(it, logF, keyMap)
                if (adapter!!.itemCount > 0) {
                    showContent()
                } else {
                    showEmpty()
                }
            }
        })

        // Every emission ends both loading indicators, and any value other than 200 stops further
        // paging.
        viewModel.totalCount.observe(this, { httpCode ->
            LogUtils.logVerbose("page http code $httpCode")
            recyclerView?.loadingComplete(true)
            recyclerView?.refreshComplete(true)
            if (httpCode != 200) {
                recyclerView?.setNoMoreData()
            }
            // With nothing listed, connectivity decides between the empty view and the network
            // error view.
            if (adapter!!.itemCount == 0) {
                val app = NineAppsApplication.getInstance()
                if (NetworkUtils.isNetworkAvailable(app)) {
                    showEmpty()
                } else {
                    showNetError()
                }
            }
        })
    }

    override fun onLoadMore() {
        // Pre-increment, so the first load-more after the initial load requests page 2.
        ++page
        requestSpecialList()
    }

    override fun onRefresh() {
        page = 1
        requestSpecialList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs setup once per instance; the view model is assigned first because observeViewModel
        // and parseArguments both use it.
        if (null == requestManager) {
            requestManager = Glide.with(this)
            viewModel = ViewModelProviders.of(this).get(SpecialViewModel::class.java)
            observeViewModel()
            setOverlayEnabled(false)
            parseArguments()
            setHasHeader(true)
        }
    }

    override fun onContentCreated(root: View?, savedInstanceState: Bundle?) {
        // A non-null recyclerView means setup already ran, so later calls leave the existing
        // adapter in place.
        if (root != null && recyclerView == null) {
            recyclerView = root.findViewById(R.id.layout_custom_specialList_wrapper)
            recyclerView!!.addHeaderToTop(View(requireActivity()))

            recyclerView!!.layoutManager = LinearLayoutManager(requireActivity())
            // appList may be null here; data then arrives through the specialId observer.
            adapter = SpecialAppAdapter(requireActivity(), requestManager!!, trackInfo, appList)
            recyclerView!!.adapter = adapter

            recyclerView!!.setPullDownRefreshEnabled(true)
            recyclerView!!.setLoadingListener(this)

            if (null == appList) {
                showLoading()
                requestSpecialList()
            }
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        // Inflated once and reused, so a recreated view gets the same root and keeps its recycler
        // view.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.layout_special_list, container, false)
        }
        return rootView!!
    }

    override fun onNewIntent(intent: Intent?) {
        // Only intents carrying a URI are handled; the id uses the same fallback to dataSource
        // digits as parseArguments.
        intent!!.data?.let { uri ->
            dataSource = uri.getQueryParameter("data_source")
            val specialId = uri.getQueryParameter("specialId")
            val specialIdValue: String? = if (TextUtils.isEmpty(specialId) && !TextUtils.isEmpty(dataSource)) {
                StringUtils.extractDigits(dataSource)
            } else {
                specialId
            }
            this.specialId = StringUtils.parseIntSafe(specialIdValue)
            val shouldDownload = "1" == uri.getQueryParameter("download")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
