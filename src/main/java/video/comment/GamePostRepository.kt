package video.comment

import app.network.api.GameApi
import com.prinerel.http.request.safeRequest
import com.prinerel.model.video.GamePostItem
import com.prinerel.net.ResponseEntity

/**
 * The posts related to a game post (its similar games), for the post detail's recommend tab.
 */
class GamePostRepository(private val apiService: GameApi) {

    suspend fun getGamePosts(itemId: String, size: Int): ResponseEntity<List<GamePostItem>> =
        safeRequest { apiService.fetchSimilarGames(itemId, size) }
}
