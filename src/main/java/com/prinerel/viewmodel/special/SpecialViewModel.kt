/*
 * Loads a special page's detail through SpecialApi, caches its apps and tabs per page number, and
 * publishes the outcome through LiveData. fetchSpecialList runs doFetch on the IO dispatcher. It
 * then resumes in viewModelScope to merge the returned apps into the page cache and set
 * totalCount, specialId, pageInfo and title. doFetch turns any exception into null, and
 * fetchSpecialList reports that as totalCount 404. getApps, removeApps and addApps let callers
 * read, take or extend a page's cached list in the same plain, unsynchronized maps.
 */
package com.prinerel.viewmodel.special

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.api.SpecialApi
import com.prinerel.http.request.requestClient
import com.prinerel.model.special.MultiSpecialDetail
import com.prinerel.model.special.SpecialTag
import com.prinerel.net.ResponseEntity
import com.mobile.indiapp.bean.AppDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SpecialViewModel : ViewModel() {
    private val service = requestClient.create(SpecialApi::class.java)

    val totalCount = MutableLiveData<Int>()
    val specialId = MutableLiveData<Int>()
    val title = MutableLiveData<String>()

    /**
     * Holds the response code paired with the time argument that was passed to fetchSpecialList.
     */
    val pageInfo = MutableLiveData<Pair<Int, Long>>()

    /**
     * Caches keyed by page number; fetchSpecialList fills them on the main thread after the IO fetch.
     */
    private val appsByPage = mutableMapOf<Int, MutableList<AppDetails>>()
    private val tabsByPage = mutableMapOf<Int, List<SpecialTag>>()

    fun getApps(page: Int): MutableList<AppDetails>? {
        return appsByPage[page]
    }

    fun getTabs(page: Int) = tabsByPage[page]

    /**
     * Taking the list out means the next fetch for that page builds a fresh list and stamps
     * batchId again.
     */
    fun removeApps(page: Int): List<AppDetails> {
        val apps = appsByPage.remove(page)
        return apps ?: emptyList()
    }

    fun addApps(page: Int, apps: List<AppDetails>?) {
        if (apps != null) {
            // Creates the page's list on first use; a null argument leaves the cache unchanged.
            appsByPage.getOrPut(page) { mutableListOf() }.addAll(apps)
        }
    }

    fun fetchSpecialList(
        path: String,
        time: Long,
        page: Int,
        cardType: String,
        type: Int,
        pos: Int,
        params: MutableMap<String, String>? = mutableMapOf(),
    ) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                doFetch(path, page, cardType, type, params)
            }?.also {
                it.data?.let { detail ->
                    if (type == 1) {
                        appsByPage[page]?.clear()
                    }
                    if (appsByPage[page] == null) {
                        val apps = mutableListOf<AppDetails>()
                        // batchId is set only when the page had no list yet; apps appended to an
                        // existing list keep their own batchId.
                        detail.apps.forEach { app ->
                            app.batchId = it.batch?.id
                        }
                        apps.addAll(detail.apps)
                        appsByPage[page] = apps
                    } else {
                        appsByPage[page]?.addAll(detail.apps)
                    }
                    // A null or empty tabs list keeps the tabs cached from an earlier fetch.
                    if (!detail.tabs.isNullOrEmpty()) {
                        tabsByPage[page] = detail.tabs
                    }
                }
            }
            if (result != null) {
                // Both totalCount and pageInfo take result.code.
                totalCount.value = result.code
                specialId.value = page
                pageInfo.value = result.code to time
                result.data?.run {
                    if (!title.isNullOrEmpty()) {
                        this@SpecialViewModel.title.value = this.title
                    }
                }
            } else {
                // Reached when doFetch returned null because the call threw.
                totalCount.value = 404
            }
        }
    }

    suspend fun doFetch(
        path: String,
        page: Int,
        cardType: String,
        type: Int,
        params: Map<String, String>?,
    ): ResponseEntity<MultiSpecialDetail>? {
        return try {
            // Page size is fixed at 10, and null params are sent as an empty map.
            service.fetchDetail(path, page, cardType, type, 10, params ?: mutableMapOf())
        } catch (e: Exception) {
            null
        }
    }
}
