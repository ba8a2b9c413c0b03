/*
 * Forwards mini-game requests to MiniGameApi, each wrapped in safeRequest to produce a
 * ResponseEntity; the tabs and one page of a tab's games come from separate calls.
 */
package com.prinerel.respository.h5game

import app.network.api.MiniGameApi
import com.prinerel.http.request.safeRequest
import com.prinerel.model.h5game.MiniGame
import com.prinerel.model.h5game.MiniGameTab
import com.prinerel.net.ResponseEntity

class MiniGameRepository constructor(private val apiService: MiniGameApi) {

    suspend fun fetchTabs(): ResponseEntity<List<MiniGameTab>> = safeRequest {
        // The tab request always sends the fixed argument 1.
        apiService.fetchMiniGameTabs(1)
    }

    suspend fun fetchMiniGames(tabId: String, page: Int): ResponseEntity<List<MiniGame>> = safeRequest {
        apiService.fetchMiniGames(tabId, page)
    }
}
