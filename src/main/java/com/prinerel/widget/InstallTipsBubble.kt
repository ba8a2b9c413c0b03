/*
 * Adds a reminder bubble to the top right of a container view and fills it with icons of apps
 * waiting to be installed. Construction inflates and attaches the bubble, then render sets
 * InstallTipsHelper's showing flag, shows icons according to the reminder type and records the
 * reminder on an IO coroutine. Tapping the bubble body installs the single app or opens the
 * download manager, and tapping anything else counts as a cancel. Both paths report an event and
 * end in dismissBubble and remove. hide and show only toggle visibility.
 */
package com.prinerel.widget

import android.app.Activity
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.prinerel.home.insertOrUpdate
import com.prinerel.model.home.InstallRemindInfo
import com.prinerel.util.InstallTipsHelper
import com.gamefun.apk2v.R
import com.mobile.indiapp.activity.DownloadManagerActivity
import app.image.transform.AppIconModels
import app.util2.AppInstallHelper
import app.util2.DisplayUtil
import app.util2.LogUtils
import statlib.client.core.event.factory.EventFactory

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * view is cast to ViewGroup in attach and remove, and the bubble gets RelativeLayout params, whose
 * rules take effect only inside a RelativeLayout.
 */
class InstallTipsBubble(
        private val view: View,
        val data: InstallRemindInfo,
    ) : View.OnClickListener {

    lateinit var bubbleView: View
    /**
     * Holds the icon slots appIv1 to appIv3 in display order; render fills it.
     */
    private val iconViews = ArrayList<ImageView>()

    private val scope by lazy {
        MainScope()
    }

    init {
        attach()
    }

    fun remove() {
        InstallTipsHelper.isShowing = false

        try {
            scope.cancel()
        } catch (e: Throwable) {
            LogUtils.logError(e.message)
        }

        // If the host Activity is finishing, or is destroyed on API 17 and up, the bubble stays
        // attached and only the flag and scope are reset; otherwise detaching is tried and any
        // exception is ignored.
        if (view.context is Activity) {
            if ((view.context as Activity).isFinishing) {
                return
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && (view.context as Activity).isDestroyed) {
                return
            }
        }
        try {
            (view as ViewGroup).removeView(bubbleView)
        } catch (e: Exception) {
        }
    }

    fun hide() {
        bubbleView.visibility = View.GONE
    }

    private fun attach() {
        bubbleView = LayoutInflater.from(view.context)
                .inflate(R.layout.pop_install_tips, null)
        // The bubble is 54 dp tall and pinned to the parent's right edge, with a 6 dp right margin
        // and a 66 dp top margin.
        val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DisplayUtil.dpToPx(54f)
        )
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.rightMargin = DisplayUtil.dpToPx(6f)
        layoutParams.topMargin = DisplayUtil.dpToPx(66f)
        (view as ViewGroup).addView(bubbleView, layoutParams)
        // render runs before bindClicks, so an empty info list removes the bubble before its
        // listeners are set.
        render()
        bindClicks()
    }

    private fun render() {
        InstallTipsHelper.isShowing = true

        // Number of icons to show: type 3 allows three, type 2 allows one, and any other type
        // allows none, though the bubble itself stays attached.
        val max = when (data.remindType) {
            3 -> 3
            2 -> 1
            else -> 0
        }

        iconViews.add(bubbleView.findViewById<ImageView>(R.id.appIv1)!!)
        iconViews.add(bubbleView.findViewById<ImageView>(R.id.appIv2)!!)
        iconViews.add(bubbleView.findViewById<ImageView>(R.id.appIv3)!!)

        val infoList = data.infoList
        // A null or empty list closes the bubble at once and skips the reminder write, which would
        // read infoList[0].
        if (infoList.isNullOrEmpty()) {
            InstallTipsHelper.dismissBubble()
            remove()
            return
        }

        // The loop stops at whichever runs out first: max, the info list or the three slots. For
        // example, type 3 with two apps shows two icons and leaves the third slot as the layout
        // set it.
        for (index in 0 until max) {
            val info = infoList.getOrNull(index) ?: break
            val imageView = iconViews.getOrNull(index) ?: break
            imageView.visibility = View.VISIBLE
            val iconUrl = info.iconUrl
            // With no icon URL, the icon is loaded as a bitmap from the package name through
            // AppIconModel; both paths round the corners by 6 dp.
            if (iconUrl.isNullOrEmpty()) {
                Glide.with(imageView)
                        .asBitmap()
                        .load(AppIconModels.AppIconModel(info.packageName))
                        .placeholder(R.drawable.ic_placeholder)
                        .apply(
                                RequestOptions.bitmapTransform(
                                        RoundedCorners(
                                                DisplayUtil.dp2px(view.context, 6f)
                                        )
                                )
                        ).into(imageView)
            } else {
                Glide.with(imageView)
                        .load(iconUrl)
                        .placeholder(R.drawable.ic_placeholder)
                        .apply(
                            RequestOptions.bitmapTransform(
                                RoundedCorners(
                                    DisplayUtil.dp2px(view.context, 6f)
                                )
                            )
                        )
                        .into(imageView)
            }
        }

        // install reminder
        scope.launch(Dispatchers.IO) {
            try {
                insertOrUpdate(
                    data.infoList[0].packageName,
                    data.remindType
                )
            } catch (e: Throwable) {
                LogUtils.logError(e.message)
            }
        }
    }

    private fun bindClicks() {
        bubbleView.setOnClickListener(this)
        bubbleView.findViewById<View>(R.id.close_button)!!.setOnClickListener(this)
    }

    fun show() {
        bubbleView.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        // A tap on the bubble body reports a click. Type 2 stores the alert type on the first
        // entry and installs that app, and other types open the download manager.
        if (v == bubbleView) {
            val event = EventFactory.create("installalert_click")
            event.put("alert_type", InstallTipsHelper.getAlertType(data))
            event.report()

            if (data.remindType == 2) {
                data.infoList[0].alertType = InstallTipsHelper.getAlertType(data)
                AppInstallHelper.installTask(view.context,
                    data.infoList[0],
                    InstallTipsHelper.getAlertType(data))
            } else {
                DownloadManagerActivity.start(view.context)
            }
            InstallTipsHelper.dismissBubble()
            remove()
        } else {
            // Any other clicked view, here the close button, reports a cancel event before the
            // bubble is removed.
            val event = EventFactory.create("installalert_cancle")
            event.put("alert_type", InstallTipsHelper.getAlertType(data))
            event.report()

            InstallTipsHelper.dismissBubble()
            remove()
        }

        // install reminder
        scope.launch(Dispatchers.IO) {
            try {
                insertOrUpdate(
                    data.infoList[0].packageName,
                    data.remindType
                )
            } catch (e: Throwable) {
                LogUtils.logError(e.message)
            }
        }
    }
}
