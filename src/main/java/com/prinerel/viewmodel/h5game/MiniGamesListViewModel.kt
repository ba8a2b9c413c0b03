/*
 * Pages through mini-games of the current category and stamps every game in each response with one
 * shared batch id before returning the list. restoreState sets the category; until it runs,
 * requests use the empty default.
 */
package com.prinerel.viewmodel.h5game

import android.os.Bundle

import androidx.lifecycle.viewModelScope

import app.network.api.MiniGameApi
import app.viewmodel.RequestResultViewModel
import app.stats.log.batch.util.BatchIdGenerator

import com.prinerel.http.request.requestClient
import com.prinerel.model.h5game.MiniGame
import com.prinerel.respository.h5game.MiniGameRepository

import kotlinx.coroutines.launch

class MiniGamesListViewModel : RequestResultViewModel<List<MiniGame>>() {
    private val service = requestClient.create(MiniGameApi::class.java)
    private val repository = MiniGameRepository(service)
    private var page = 1
    var category = ""
        private set

    override fun prepareData(data: List<MiniGame>?): List<MiniGame>? {
        // every game of one response gets the same batch id
        val batchId = BatchIdGenerator.generate()
        // A null list is returned unchanged.
        if (data != null) {
            for (game in data) {
                game.batchId = batchId
            }
        }
        return data
    }

    fun restoreState(dataBundle: Bundle?) {
        dataBundle?.let {
            // A null bundle leaves category as it was, while a missing key sets it to empty.
            category = it.getString("category", "")
        }
    }

    fun fetchData(isRefresh: Boolean) {
        viewModelScope.launch {
            // After a refresh, page is 1; two later non-refresh calls request pages 2 and 3.
            page = if (isRefresh) 1 else page + 1
            val result = repository.fetchMiniGames(category, page)
            dispatchRequestResult(result, isRefresh)
        }
    }
}
