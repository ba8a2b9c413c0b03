/*
 * Shows XapkManagerFragment in the shared container layout and passes the launching intent along
 * with it; start opens the screen with no extras.
 */
package com.prinerel.activity.xapk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.xapk.manager.XapkManagerFragment
import com.gamefun.apk2v.R
import com.mobile.indiapp.activity.BaseActivity

/**
 * The tools page's XAPK manager: the XAPK files found on the device, in XapkManagerFragment.
 */
class XapkManagerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_contain_container)
        replaceFragment(R.id.layout_contain_container, XapkManagerFragment(), intent)
    }

    companion object {
        fun start(context: Context) {
            // No new-task flag is set, so the context given here is expected to be an Activity.
            context.startActivity(Intent(context, XapkManagerActivity::class.java))
        }
    }
}
