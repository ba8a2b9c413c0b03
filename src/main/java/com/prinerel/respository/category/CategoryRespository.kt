/*
 * Wraps the category endpoints: each method forwards its arguments to one CategoryApi call inside
 * safeRequest, which produces the ResponseEntity returned to the caller.
 */
package com.prinerel.respository.category

import app.network.api.CategoryApi
import com.prinerel.http.request.safeRequest
import com.prinerel.model.home.CategoryAppsRes
import com.prinerel.net.ResponseEntity
import com.mobile.indiapp.biz.category.bean.CategoryItem

class CategoryRespository constructor(private val apiService: CategoryApi) {

    suspend fun fetchCategory(type: String): ResponseEntity<List<CategoryItem>> = safeRequest {
        apiService.fetchHomeCategories(type)
    }

    suspend fun fetchAppList(id: Int, page: Int): ResponseEntity<CategoryAppsRes> = safeRequest {
        // The page size is fixed at 30 items per request.
        apiService.fetchCategoryApps(id, page, 30)
    }
}
