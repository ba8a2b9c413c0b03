/*
 * Footer row holder that shows or hides its loading indicator, found once by id on first access.
 */
package com.prinerel.home.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mobile.indiapp.R

/**
 * 底部加载Loading
 */
class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val loadingLazy by lazy { itemView.findViewById<View>(R.id.loading_indicator) }

    fun setLoadingVisible(show: Boolean) {
        // Hiding uses INVISIBLE, so the footer keeps its height.
        loadingView?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    val loadingView get() = loadingLazy
}
