package video.comment

import app.network.api.GameApi
import com.prinerel.http.request.safeRequest
import com.prinerel.model.video.BraroRiaCommentBean
import com.prinerel.model.video.CommentCount
import com.prinerel.net.ResponseEntity

/**
 * The comments of a game post: a page of them from a cursor, and their count.
 */
class CommentRepository(private val apiService: GameApi) {

    /** lastCid "" asks for the first page; otherwise the page after that comment. */
    suspend fun getBraroRiaComments(itemId: String, lastCid: String, count: Int): ResponseEntity<List<BraroRiaCommentBean>> =
        safeRequest { apiService.fetchCommentList(itemId, lastCid, count) }

    suspend fun getCommentCount(itemId: String): ResponseEntity<CommentCount> =
        safeRequest { apiService.fetchVideoCommentCount(itemId, "count") }
}
