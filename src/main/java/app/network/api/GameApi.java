/*
 * Retrofit interface for game zone and comment endpoints, each a form-encoded POST in Kotlin
 * suspend form with the Continuation last. Detail, feed, similar items and comment count use
 * appstore paths, while the comment list uses a separate fapi path. DefaultImpls fills in the
 * default for the comment count request's info field.
 */
package app.network.api;

import com.prinerel.model.video.CommentCount;
import com.prinerel.model.video.GameDetail;
import com.prinerel.model.video.GamePostItem;
import com.prinerel.model.video.BraroRiaCommentBean;
import com.prinerel.net.ResponseEntity;

import java.util.List;

import kotlin.coroutines.Continuation;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GameApi {
    @FormUrlEncoded
    @POST("/api/appstore_api/game_zone/detail")
    Object fetchGameDetail(@Field("app_id") String appId, @Field("item_id") String itemId, Continuation<? super ResponseEntity<GameDetail>> continuation);

    /**
     * page and size go out as plain form integers, and their range is not checked here.
     */
    @FormUrlEncoded
    @POST("/api/appstore_api/game_zone/feed")
    Object fetchGamePosts(@Field("ref") String ref, @Field("page") int page, @Field("size") int size, Continuation<? super ResponseEntity<List<GamePostItem>>> continuation);

    @FormUrlEncoded
    @POST("/api/appstore_api/game_zone/similar")
    Object fetchSimilarGames(@Field("item_id") String itemId, @Field("size") int size, Continuation<? super ResponseEntity<List<GamePostItem>>> continuation);

    @FormUrlEncoded
    @POST("/api/appstore_api/comment/info")
    Object fetchVideoCommentCount(@Field("vids") String vids, @Field("info") String info, Continuation<? super ResponseEntity<CommentCount>> continuation);

    /**
     * cid_start is sent as text together with num, which gives the number of comments requested.
     */
    @FormUrlEncoded
    @POST("/fapi/comment/comment/list_stack")
    Object fetchCommentList(@Field("vid") String vid, @Field("cid_start") String cidStart, @Field("num") int num, Continuation<? super ResponseEntity<List<BraroRiaCommentBean>>> continuation);

    final class DefaultImpls {
        // Default arguments: info = "count"
        public static Object fetchVideoCommentCount$default(GameApi gameApi, String vids, String info, Continuation continuation, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fetchVideoCommentCount");
            }
            return gameApi.fetchVideoCommentCount(vids, (mask & 2) != 0 ? "count" : info, continuation);
        }
    }
}
