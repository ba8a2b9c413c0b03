package com.prinerel.viewmodel.h5game

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.api.MiniGameApi
import com.prinerel.database.getDatabase
import com.prinerel.http.request.requestClient
import com.prinerel.model.h5game.MiniGame
import com.prinerel.http.request.safeRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The games the user has played, kept in the my_games table, latest played first.
 */
class MyGameViewModel : ViewModel() {
    private val service by lazy { requestClient.create(MiniGameApi::class.java) }
    private val dao by lazy { getDatabase().myGameDao() }
    private val loadingState = MutableLiveData<Int>()

    fun getMyGames(): LiveData<List<MiniGame>> = dao.observeAll()

    /** 1 while a delete runs, 2 when it is done. */
    fun getLoadingState(): LiveData<Int> = loadingState

    /** Stores a game that was just opened, as the latest played. */
    fun addGame(game: MiniGame) {
        game.lastPlayTime = System.currentTimeMillis()
        MainScope().launch(Dispatchers.IO) { dao.insert(game) }
    }

    fun deleteGames(games: List<MiniGame>) {
        loadingState.value = 1
        MainScope().launch(Dispatchers.IO) {
            dao.delete(*games.toTypedArray())
            withContext(Dispatchers.Main) { loadingState.value = 2 }
        }
    }

    /** Asks the server about the stored games and keeps what it answers (e.g. a game gone offline), play times unchanged. */
    fun refreshGames(games: List<MiniGame>) {
        if (games.isEmpty()) return
        MainScope().launch(Dispatchers.IO) {
            val ids = games.joinToString(",") { it.id.toString() }
            val result = safeRequest { service.checkMiniGames(ids) }
            val fresh = result.data ?: return@launch
            if (!result.isSuccess) return@launch
            for (game in fresh) {
                games.firstOrNull { it.id == game.id }?.let { game.lastPlayTime = it.lastPlayTime; dao.insert(game) }
            }
        }
    }
}
