/*
 * Retrofit interface with one endpoint whose relative URL is supplied at call time. The request
 * form carries card id, type, page, size and any extra fields.
 */
package app.network.api;

import com.prinerel.model.special.MultiSpecialDetail;
import com.prinerel.net.ResponseEntity;

import java.util.Map;

import kotlin.coroutines.Continuation;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SpecialApi {
    @FormUrlEncoded
    @POST("{path}")
    Object fetchDetail(@Path("path") String path, @Field("cardId") int cardId, @Field("cardType") String cardType, @Field("page") int page, @Field("size") int size, @FieldMap Map<String, String> params, Continuation<? super ResponseEntity<MultiSpecialDetail>> continuation);

    final class DefaultImpls {
        // Default arguments: size = 10
        public static Object fetchDetail$default(SpecialApi specialApi, String path, int cardId, String cardType, int page, int size, Map params, Continuation continuation, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fetchDetail");
            }
            return specialApi.fetchDetail(path, cardId, cardType, page, (mask & 0x10) != 0 ? 10 : size, params, continuation);
        }
    }
}
