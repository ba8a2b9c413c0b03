/*
 * Fetches category items for a type on the IO dispatcher and posts them to categories on the main
 * thread, replacing any failure with an empty list.
 */
package com.prinerel.viewmodel.category

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.network.api.CategoryApi

import com.prinerel.http.request.requestClient
import com.prinerel.respository.category.CategoryRespository
import com.mobile.indiapp.biz.category.bean.CategoryItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CategoryViewModel : ViewModel() {
    private val service = requestClient.create(CategoryApi::class.java)
    private val repository = CategoryRespository(service)

    val categories = MutableLiveData<List<CategoryItem>>()

    fun fetchCategory(type: String) {
        MainScope().launch(Dispatchers.IO) {
            val result = repository.fetchCategory(type)
            withContext(Dispatchers.Main) {
                // A null result and an unsuccessful one are handled the same way: observers still
                // get an update, an empty list, instead of keeping the old value.
                if (result != null && result.isSuccess) {
                    categories.value = result.data
                } else {
                    categories.value = listOf()
                }
            }
        }
    }
}
