/*
 * Loads a page of apps through the repository on the IO dispatcher, then switches to the main
 * thread to publish the list in appList. It also keeps the from value returned by the server so
 * the next call can send it back along with the page.
 */
package com.prinerel.viewmodel.category

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.network.api.CategoryApi

import com.prinerel.http.request.requestClient
import com.prinerel.respository.category.CategoryRespository
import com.mobile.indiapp.bean.AppDetails

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CategoryAppsViewModel : ViewModel() {
    private val service = requestClient.create(CategoryApi::class.java)
    private val repository = CategoryRespository(service)

    val appList = MutableLiveData<List<AppDetails>>()

    private var from = 0

    fun fetchAppList(page: Int) {
        MainScope().launch(Dispatchers.IO) {
            val result = repository.fetchAppList(page, from)
            withContext(Dispatchers.Main) {
                // A null result or any code other than 200 publishes an empty list, and so does a
                // 200 with no data or apps, so observers never receive null.
                if (result?.code == 200) {
                    appList.value = result.data?.apps ?: listOf()
                } else {
                    appList.value = listOf()
                }
                // 存请求成功后从后台返回的from, 下次请求将其传给后台
                result?.data?.from?.let {
                    // A non-null from is stored even when the code is not 200.
                    from = it
                }
            }
        }
    }
}
