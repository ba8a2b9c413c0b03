/*
 * Turns GameApi responses into cold flows of Result2 that run the request on the IO dispatcher
 * when collected. The flow emits Success with the data for an OK status code, Failure with the
 * code otherwise, or Error when the call throws.
 */
package com.prinerel.respository.video

import app.network.Result2
import app.network.StatusCodes
import app.network.api.GameApi
import com.prinerel.model.video.GameDetail
import com.prinerel.model.video.GamePostItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class BraroRiaRepository constructor(private val apiService: GameApi) {

    suspend fun fetchGameList(
        gameId: String,
        page: Int
    ): Flow<Result2<List<GamePostItem>>> {
        return flow<Result2<List<GamePostItem>>> {
            try {
                // Requests 10 posts per page for the given game.
                val response = apiService.fetchGamePosts(gameId, page, 10)
                // Only codes accepted by StatusCodes.isOkCode count as success; any other server
                // code becomes a Failure instead of an exception.
                if (StatusCodes.isOkCode(response.code)) {
                    emit(Result2.Success(response.data))
                } else {
                    // The cast lets the Failure be emitted into a flow typed for the list result.
                    @Suppress("UNCHECKED_CAST")
                    emit(Result2.Failure(response.code) as Result2<List<GamePostItem>>)
                }
            } catch (e: Exception) {
                // Exceptions from the API call reach collectors as an Error value, not as a thrown
                // exception.
                @Suppress("UNCHECKED_CAST")
                emit(Result2.Error(e) as Result2<List<GamePostItem>>)
            }
        }.flowOn(Dispatchers.IO)
    }

    suspend fun fetchGameDetail(
        packageName: String,
        affId: String
    ): Flow<Result2<GameDetail>> {
        return flow<Result2<GameDetail>> {
            try {
                val response = apiService.fetchGameDetail(packageName, affId)
                if (StatusCodes.isOkCode(response.code)) {
                    emit(Result2.Success(response.data))
                } else {
                    @Suppress("UNCHECKED_CAST")
                    emit(Result2.Failure(response.code) as Result2<GameDetail>)
                }
            } catch (e: Exception) {
                @Suppress("UNCHECKED_CAST")
                emit(Result2.Error(e) as Result2<GameDetail>)
            }
        }.flowOn(Dispatchers.IO)
    }
}
