/*
 * Loads a game post's detail and comment count into LiveData and builds the post's tab fragments
 * for observers. A single lazily created GameApi backs both repositories. fetchGameDetail collects
 * a flow on viewModelScope, and fetchCommentNum calls its repository on the IO dispatcher and
 * posts the result back on Main. Each LiveData changes only when its call succeeds, so a failed
 * load keeps the previous value.
 */
package com.prinerel.viewmodel.video

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.Result2
import app.network.api.GameApi
import app.fragment.BaseFragment
import video.comment.CommentRepository
import com.prinerel.fragment.video.BraroRiaCommentFragment
import com.prinerel.fragment.video.BraroRiaRecommendFragment
import com.prinerel.http.request.requestClient
import com.prinerel.model.video.CommentCount
import com.prinerel.model.video.GameDetail
import com.prinerel.model.video.GamePostItem
import com.prinerel.respository.video.BraroRiaRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GamePostDetailViewModel : ViewModel() {
    /**
     * Created on first use and then shared by both repositories, so they use the same API
     * instance.
     */
    private val braroRiaService: GameApi by lazy {
        val service = requestClient.create(GameApi::class.java)
        return@lazy service
    }

    private val repository: BraroRiaRepository by lazy {
        val repo: BraroRiaRepository = BraroRiaRepository(braroRiaService)
        return@lazy repo
    }
    private val commentRepository: CommentRepository by lazy {
        val commentRepo: CommentRepository = CommentRepository(braroRiaService)
        return@lazy commentRepo
    }
    val gameDetail: MutableLiveData<GameDetail> = MutableLiveData()
    val tabFragments: MutableLiveData<List<BaseFragment>> = MutableLiveData()
    val commentNum: MutableLiveData<String> = MutableLiveData()

    fun fetchGameDetail(appId: String, itemId: String) {
        viewModelScope.launch {
            // Only a Success result changes gameDetail; a Failure leaves it at its last value.
            repository.fetchGameDetail(appId, itemId).collect { value: Result2<GameDetail> ->
                if (value is Result2.Success) {
                    gameDetail.value = value.value
                }
                if (value is Result2.Failure){
                  val code =   value.code
                }
            }
        }
    }

    fun loadTabs(appId: String, item: GamePostItem) {
        // The list holds the recommend fragment first and the comment fragment second, both built
        // from the same appId and item.
        val tabFragments = listOf(
            BraroRiaRecommendFragment.newInstance(appId, item),
            BraroRiaCommentFragment.newInstance(appId, item)
        )
        this.tabFragments.value = tabFragments
    }

    fun fetchCommentNum(itemId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val response = commentRepository.getCommentCount(itemId)
            // LiveData.value must be set on the main thread, so the result is applied on
            // Dispatchers.Main.
            withContext(Dispatchers.Main) {
                if (response != null && response.isSuccess()) {
                    val commentCount = response.data as CommentCount?
                    val num = commentCount?.data?.get(itemId)
                    if (num != null) {
                        commentNum.value = num
                    }
                }
            }
        }
    }

}
