/*
 * Retrofit interface for H5 mini game endpoints: checking games by a string of ids, listing one
 * page of a category, and fetching the tabs. Each is a form POST in Kotlin suspend form.
 */
package app.network.api;

import com.prinerel.model.h5game.MiniGame;
import com.prinerel.model.h5game.MiniGameTab;
import com.prinerel.net.ResponseEntity;

import java.util.List;

import kotlin.coroutines.Continuation;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MiniGameApi {
    @FormUrlEncoded
    @POST("/api/appstore_api/h5game/check")
    Object checkMiniGames(@Field("ids") String ids, Continuation<? super ResponseEntity<List<MiniGame>>> continuation);

    @FormUrlEncoded
    @POST("/api/appstore_api/h5game/list")
    Object fetchMiniGames(@Field("category") String category, @Field("page") int page, Continuation<? super ResponseEntity<List<MiniGame>>> continuation);

    /**
     * The empty_9 field is always sent, and the default implementation below sets it to 1 when the
     * caller leaves it out.
     */
    @FormUrlEncoded
    @POST("/api/appstore_api/h5game/category")
    Object fetchMiniGameTabs(@Field("empty_9") int empty, Continuation<? super ResponseEntity<List<MiniGameTab>>> continuation);

    final class DefaultImpls {
        // Default arguments: empty = 1
        public static Object fetchMiniGameTabs$default(MiniGameApi miniGameApi, int empty, Continuation continuation, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMiniGameTabs");
            }
            return miniGameApi.fetchMiniGameTabs((mask & 1) != 0 ? 1 : empty, continuation);
        }
    }
}
