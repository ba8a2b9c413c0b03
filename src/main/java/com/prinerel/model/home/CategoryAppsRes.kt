package com.prinerel.model.home

import com.mobile.indiapp.bean.AppDetails

/**
 * One page of a category's apps; from is where the next page starts.
 */
class CategoryAppsRes {
    var apps: List<AppDetails> = listOf()
    var from: Int? = null
}
