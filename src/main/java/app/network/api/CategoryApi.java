/*
 * Retrofit interface for category endpoints, written in the shape of Kotlin suspend functions:
 * each method takes a Continuation last and returns Object. Both methods post form fields, and the
 * nested DefaultImpls supplies the default page size for the category app list.
 */
package app.network.api;

import com.prinerel.model.home.CategoryAppsRes;
import com.prinerel.net.ResponseEntity;
import com.mobile.indiapp.biz.category.bean.CategoryItem;

import java.util.List;

import kotlin.coroutines.Continuation;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CategoryApi {
    @FormUrlEncoded
    @POST("/api/appstore_api/category/home_new")
    Object fetchHomeCategories(@Field("type") String type, Continuation<? super ResponseEntity<List<CategoryItem>>> continuation);

    @FormUrlEncoded
    @POST("/api/appstore_api/category/list")
    Object fetchCategoryApps(@Field("categoryId") int categoryId, @Field("from") int from, @Field("size") int size, Continuation<? super ResponseEntity<CategoryAppsRes>> continuation);

    final class DefaultImpls {
        // Default arguments: size = 30
        public static Object fetchCategoryApps$default(CategoryApi categoryApi, int categoryId, int from, int size, Continuation continuation, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fetchCategoryApps");
            }
            return categoryApi.fetchCategoryApps(categoryId, from, (mask & 4) != 0 ? 30 : size, continuation);
        }
    }
}
