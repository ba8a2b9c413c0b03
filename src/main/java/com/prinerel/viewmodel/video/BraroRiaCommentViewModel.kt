/*
 * Loads the comments of one post and publishes them as LiveData. readArguments must run first,
 * because it stores the post item that fetchData needs; without it fetchData only posts an error.
 * fetchData asks CommentRepository for comments on the IO dispatcher, then switches to Main to
 * publish the result. A first page goes to comments and each later page goes to moreComments,
 * while every failure goes to error.
 */
package com.prinerel.viewmodel.video

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import video.comment.CommentRepository
import app.network.api.GameApi
import app.sp.hook.ResourceHelper
import com.prinerel.http.request.requestClient
import com.prinerel.model.RequestFailure
import com.prinerel.model.video.GamePostItem
import com.prinerel.model.video.BraroRiaCommentBean
import com.gamefun.apk2v.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BraroRiaCommentViewModel : ViewModel() {

    /**
     * Set only by readArguments and read by fetchData, which requests nothing while it is null.
     */
    private var cpItem: GamePostItem? = null

    private val errorCode = -1

    // 评论
    private val _comments = MutableLiveData<List<BraroRiaCommentBean>>()
    /**
     * Holds the pages fetched with a non-empty last_cid, so observers can append them rather than
     * replace the first page.
     */
    private val _moreComments = MutableLiveData<List<BraroRiaCommentBean>>()
    val comments: LiveData<List<BraroRiaCommentBean>> = _comments
    val moreComments: LiveData<List<BraroRiaCommentBean>> = _moreComments

    private val _error = MutableLiveData<RequestFailure>()
    val error: LiveData<RequestFailure> = _error

    private val mBraroRiaService by lazy {
        requestClient.create(GameApi::class.java)
    }

    private val mRepository by lazy {
        CommentRepository(mBraroRiaService)
    }

    fun getPostItem(): GamePostItem? = cpItem

    fun readArguments(arguments: Bundle?) {
        arguments?.let {
            // The cast to a nullable type gives null when the key is absent, but a value of
            // another type throws ClassCastException.
            cpItem = it["item_post"] as GamePostItem?
            val appPkg = it["app_pkg"] as String?
        }
    }


    /**
     * An empty last_cid means a first load, for example fetchData() sets comments, while
     * fetchData("c9") sets moreComments.
     */
    fun fetchData(last_cid: String = "", loadCount: Int = 12) {
        if (cpItem == null) {
            _error.value = RequestFailure(
                errorCode,
                ResourceHelper.getStringById(R.string.err_item_id_empty)
            )
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                // cpItem is read again inside the coroutine, so the non-null assertion depends on
                // it not being cleared in between.
                val response = mRepository.getBraroRiaComments(cpItem!!.itemId, last_cid, loadCount)
                // LiveData.value may only be assigned on the main thread, hence the switch before
                // publishing.
                withContext(Dispatchers.Main) {
                    // The checks run in order and the first failure posts to error and stops: a
                    // null response gives code -1000, an unsuccessful one carries its own code,
                    // and null data is reported as no more data.
                    if (null == response) {
                        _error.value = RequestFailure(-1000,
                            ResourceHelper.getStringById(R.string.err_response_null))
                        return@withContext
                    }

                    if (!response.isSuccess()) {
                        _error.value = RequestFailure(response.code,
                            ResourceHelper.getStringById(R.string.no_Internet))
                        return@withContext
                    }

                    if (null == response.data) {
                        _error.value = RequestFailure(response.code,
                            ResourceHelper.getStringById(R.string.no_more_data))
                        return@withContext
                    }

                    if (last_cid.isEmpty()) {
                        _comments.value = response.data
                    } else {
                        _moreComments.value = response.data
                    }
                }
            }
        }
    }
}
