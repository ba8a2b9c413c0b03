/*
 * Pages through the post list that BraroRiaRepository returns as a flow for "zonehome". It exposes
 * the latest page, a loading flag and a refresh flag as LiveData. gamePostPage remembers which
 * page to request next, so repeated calls walk forward through the pages until a call passes
 * fromFirstPage.
 */
package com.prinerel.viewmodel.video

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.Result2
import app.network.StatusCodes
import app.network.api.GameApi
import com.prinerel.http.request.requestClient
import com.prinerel.model.video.GamePostItem
import com.prinerel.respository.video.BraroRiaRepository
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class GamePostViewModel : ViewModel() {

    val isRefresh = MutableLiveData(false)
    val allBraroRiaList = MutableLiveData<List<GamePostItem>>()
    val loading = MutableLiveData<Boolean>(true)
    /**
     * The next page to request, starting at 1. Only this class can change it.
     */
    var gamePostPage = 1
        private set


    private val mBraroRiaService by lazy { requestClient.create(GameApi::class.java) }
    private val mRepo by lazy { BraroRiaRepository(mBraroRiaService) }


    fun fetchBraroRiaList(fromFirstPage: Boolean) {
        // The reset happens before the launch, so the request uses page 1. Otherwise the request
        // continues from the last page that succeeded.
        if (fromFirstPage) gamePostPage = 1
        viewModelScope.launch {
            mRepo.fetchGameList("zonehome", gamePostPage)
                .onStart { loading.value = true }
                .catch { loading.value = false }
                .collect { response ->
                    if (response is Result2.Success) {
                        allBraroRiaList.value = response.value
                        loading.value = false
                        // For example, a success on page 1 moves the counter to 2. Failure and
                        // Error leave the counter unchanged, so the next call retries the same
                        // page.
                        gamePostPage++
                    }
                    if (response is Result2.Failure) {
                        // isRefresh is set to the inverse of StatusCodes.isNotStatus4 for the
                        // failure code.
                        isRefresh.value = !StatusCodes.isNotStatus4(response.code)
                        loading.value = false
                    }
                    if (response is Result2.Error) {
                        //网络请求异常
                        response.throwable
                        loading.value = false
                    }
                }
        }
    }


}
