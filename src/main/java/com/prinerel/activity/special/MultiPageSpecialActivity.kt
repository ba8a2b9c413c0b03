/*
 * Hosts SpecialFragment in the shared container layout and passes the launching intent along with
 * it to replaceFragment. start is where that intent gets its extras: data source, category, title,
 * the PageNext under key_tag, and logF.
 */
package com.prinerel.activity.special

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.special.SpecialFragment
import com.gamefun.apk2v.R
import com.mobile.indiapp.activity.BaseActivity
import com.prinerel.model.home.PageNext

/**
 * A special whose apps come in pages (its PageNext), shown by SpecialFragment with its tabs.
 */
class MultiPageSpecialActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_contain_container)
        replaceFragment(R.id.layout_contain_container, SpecialFragment.newInstance(), intent)
    }

    companion object {
        /**
         * Each argument may be null and is stored as given under its own extra key.
         */
        fun start(context: Context, dataSource: String?, category: String?, title: String?, pageNext: PageNext?, logF: String?) {
            val intent = Intent(context, MultiPageSpecialActivity::class.java)
            intent.putExtra("data_source", dataSource)
            intent.putExtra("category", category)
            intent.putExtra("title", title)
            intent.putExtra("key_tag", pageNext)
            intent.putExtra("logF", logF)
            // context may not be an Activity
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
