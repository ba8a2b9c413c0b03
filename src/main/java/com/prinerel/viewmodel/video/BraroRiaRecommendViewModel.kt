/*
 * Backs a video detail screen with three observable streams: game posts, related apps and
 * failures. loadArguments must run first, since it supplies the post item that fetchData needs and
 * the package that requestRecommendations and openAggregationPage send. fetchData loads posts
 * through a lazily built repository on the IO dispatcher, then publishes on Main. Related apps
 * arrive through the BaseRequest callback methods below, with this object as the callback.
 */
package com.prinerel.viewmodel.video

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinerel.http.request.requestClient
import com.prinerel.model.RequestFailure
import com.prinerel.model.video.GamePostItem
import com.prinerel.net.ResponseEntity
import com.gamefun.apk2v.R
import com.mobile.indiapp.appdetail.activity.AggregationRecActivity
import com.mobile.indiapp.bean.AppDetails
import com.mobile.indiapp.bean.RecommendAppData
import app.network.api.GameApi
import video.comment.GamePostRepository
import app.sp.hook.ResourceHelper
import app.net.BaseRequest
import app.net.request.RelatedAppsRequest
import app.util2.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BraroRiaRecommendViewModel : ViewModel(), BaseRequest.Callback<Any> {
    /**
     * Reported when there is no post item, unlike the -1000 used for a null response.
     */
    private val errorCode = -1
    /**
     * Set only by loadArguments; fetchData reports a failure while it is null.
     */
    var postItem: GamePostItem? = null
        private set
    private val mutablePosts = MutableLiveData<List<GamePostItem>>()
    val posts: LiveData<List<GamePostItem>> = mutablePosts
    private val mutableFailure = MutableLiveData<RequestFailure>()
    val failure: LiveData<RequestFailure> = mutableFailure
    private val mutableApps = MutableLiveData<List<AppDetails>>()
    val apps: LiveData<List<AppDetails>> = mutableApps

    /**
     * Built on first access, which happens when fetchData first uses the repository.
     */
    private val braroRiaService: GameApi by lazy { requestClient.create(GameApi::class.java) }

    private val repository: GamePostRepository by lazy {
        GamePostRepository(braroRiaService)
    }

    private var appPkg = ""
    fun requestRecommendations() {
        // Uses an empty package until loadArguments has run.
        // the request hands its RecommendAppData to this callback, which takes any data
        @Suppress("UNCHECKED_CAST")
        RelatedAppsRequest.create(appPkg, 12, "video_detail", this as BaseRequest.Callback<List<AppDetails>>).send()
    }

    /**
     * Only failures tagged with a RelatedAppsRequest are logged; failure is not updated, so
     * observers see nothing.
     */
    override fun onResponseFailure(exp: Exception?, tag: Any?) {
        if (tag is RelatedAppsRequest) {
            val msg = exp?.message ?: "network error."
            LogUtils.logError(msg)
        }
    }

    /**
     * Other tags or data types are ignored, leaving apps unchanged.
     */
    override fun onResponseSuccess(data: Any?, tag: Any, isCache: Boolean) {
        if (tag is RelatedAppsRequest && data is RecommendAppData) {
            mutableApps.value = data.recommendApps
        }
    }

    /**
     * A null bundle changes nothing, but a non-null bundle must hold a String under "app_pkg" or
     * the cast throws.
     */
    fun loadArguments(arguments: Bundle?) {
        arguments?.let {
            postItem = it["item_post"] as GamePostItem?
            appPkg = it["app_pkg"] as String
        }
    }

    /**
     * Checks run in order: a null response gives -1000, a failed one its own code with the
     * no-internet text, and missing data its code with the no-more-data text. Only a non-null list
     * reaches posts.
     */
    fun fetchData() {
        if (postItem == null) {
            mutableFailure.value = RequestFailure(errorCode, ResourceHelper.getStringById(R.string.err_item_id_empty))
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val response: ResponseEntity<List<GamePostItem>>? = repository.getGamePosts(postItem!!.itemId, 12)
            // LiveData.value must be set on the main thread, hence the switch back from IO.
            withContext(Dispatchers.Main) {
                when {
                    response == null -> {
                        mutableFailure.value = RequestFailure(-1000, ResourceHelper.getStringById(R.string.err_response_null))
                    }
                    !response.isSuccess -> {
                        mutableFailure.value = RequestFailure(response.code, ResourceHelper.getStringById(R.string.no_Internet))
                    }
                    response.data == null -> {
                        mutableFailure.value = RequestFailure(response.code, ResourceHelper.getStringById(R.string.no_more_data))
                    }
                    else -> {
                        mutablePosts.value = response.data
                    }
                }
            }
        }
    }

    /**
     * appPkg is still empty if loadArguments has not run.
     */
    fun openAggregationPage(context: Context) {
        AggregationRecActivity.startAlsoLike(context, appPkg, "41_4_1_0_1", ResourceHelper.getStringById(R.string.string_recommended_for_you))
    }
}
