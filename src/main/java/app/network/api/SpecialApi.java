package app.network.api;

import com.prinerel.model.special.MultiSpecialDetail;
import com.prinerel.net.ResponseEntity;

import java.util.Map;

import h.w.Continuation;

import n.w.Field;
import n.w.FieldMap;
import n.w.FormUrlEncoded;
import n.w.POST;
import n.w.Path;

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
