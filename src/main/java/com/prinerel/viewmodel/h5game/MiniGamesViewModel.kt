/*
 * Loads the mini-game tabs in viewModelScope and hands the repository result to
 * dispatchRequestResult.
 */
package com.prinerel.viewmodel.h5game

import androidx.lifecycle.viewModelScope

import app.network.api.MiniGameApi
import app.viewmodel.RequestResultViewModel

import com.prinerel.http.request.requestClient
import com.prinerel.model.h5game.MiniGameTab
import com.prinerel.respository.h5game.MiniGameRepository

import kotlinx.coroutines.launch

class MiniGamesViewModel : RequestResultViewModel<List<MiniGameTab>>() {
    private val service = requestClient.create(MiniGameApi::class.java)
    private val repository = MiniGameRepository(service)

    fun fetchData() {
        viewModelScope.launch {
            val result = repository.fetchTabs()
            // Tabs are not paged, so the refresh flag is always false here.
            dispatchRequestResult(result, false)
        }
    }
}
