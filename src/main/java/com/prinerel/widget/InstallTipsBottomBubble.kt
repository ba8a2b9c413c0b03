/*
 * Shows a popup naming the first app in an install reminder and installs that app itself after a
 * short countdown unless the user acts first. Construction inflates the layout, starts a tick
 * every second on the content view, sets InstallTipsHelper's showing flag and records the reminder
 * on an IO coroutine. Each tick redraws the count and either reposts itself or installs and
 * dismisses. The clicked flag is shared by the tick and the click handler, so the tick skips the
 * install once the button has started it.
 */
package com.prinerel.widget

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import app.sp.hook.ResourceHelper
import com.prinerel.home.insertOrUpdate
import com.prinerel.model.home.InstallRemindInfo
import com.prinerel.util.InstallTipsHelper
import com.gamefun.apk2v.R
import app.util2.AppInstallHelper
import app.util2.DisplayUtil
import app.util2.LogUtils
import statlib.client.core.event.factory.EventFactory

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class InstallTipsBottomBubble(
        private val context: Context,
        val data: InstallRemindInfo,
    ) : PopupWindow(), View.OnClickListener, Runnable {

    /**
     * Seconds shown in the tip: starting at 3, the ticks at 1 s, 2 s and 3 s show 2, 1 and 0, and
     * the tick at 4 s takes it to -1, which starts the automatic install.
     */
    private var countdown = 3

    /**
     * Created on first use by the reminder write in init() and cancelled in dismiss().
     */
    private val scope by lazy {
        MainScope()
    }

    init {
        init()
    }

    /**
     * Declared after the init block, so these initializers run after init() and would overwrite
     * anything init() stored here.
     */
    private var lastClickTime = 0L
    private var clicked = false

    private lateinit var countdownText: TextView
    private lateinit var titleText: TextView
    private lateinit var iconView: ImageView

    /**
     * Posts the next one-second tick, or clears pending ticks once a click has started the
     * install.
     */
    private fun run_task() {
        if (clicked) {
            contentView.removeCallbacks(this)
        } else {
            contentView.postDelayed(this, 1000)
        }
    }

    /**
     * Reads infoList[0] three times, so the reminder must hold at least one entry; it also sets
     * countdownText, which run() needs.
     */
    private fun init() {
        val contentView = LayoutInflater.from(context)
                .inflate(R.layout.bubble_batch_install, null)

        setContentView(contentView)

        countdownText = contentView.findViewById<TextView>(R.id.count_down)!!
        // The tip string is formatted with the count and then parsed as HTML, so its markup styles
        // the number.
        countdownText.text = Html.fromHtml(
                ResourceHelper.getStringById(R.string.install_countdown_tips).format(countdown))
        titleText = contentView.findViewById<TextView>(R.id.title)!!
        titleText.text = data.infoList[0].showName

        iconView = contentView.findViewById<ImageView>(R.id.cover)!!
        Glide.with(iconView)
                .load(data.infoList[0].iconUrl)
                .placeholder(R.drawable.ic_placeholder)
                .apply(
                        RequestOptions.bitmapTransform(
                                RoundedCorners(
                                        DisplayUtil.dp2px(
                                                context,
                                                6f
                                        )
                                )
                        )
                )
                .into(iconView)

        // The popup spans the screen width minus 24 dp and is 60 dp tall.
        width = DisplayUtil.getScreenWidth(contentView.context) -
                DisplayUtil.dp2px(contentView.context, 24f)
        height = DisplayUtil.dp2px(contentView.context, 60f)

        setBackgroundDrawable(ContextCompat.getDrawable(contentView.context, R.drawable.download_toast_bg))
        // It neither takes focus nor closes on outside touches, so only a button, the countdown or
        // a direct dismiss call closes it.
        isFocusable = false
        isOutsideTouchable = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            elevation = DisplayUtil.dp2px(contentView.context, 6f).toFloat()
        }
        contentView.findViewById<View>(R.id.close_button)!!.setOnClickListener(this)
        contentView.findViewById<View>(R.id.install_button)!!.setOnClickListener(this)

        run_task()
        InstallTipsHelper.isShowing = true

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

    override fun dismiss() {
        // The flag is reset before the try, so it is cleared even if removing callbacks or closing
        // the window throws.
        InstallTipsHelper.isShowing = false
        try {
            contentView?.removeCallbacks(this)
            scope.cancel()
            super.dismiss()
        } catch (e: Throwable) {
            LogUtils.logError(e.message)
        }
    }

    //ture: 频繁点击  false: 开始使用
    private fun isRapidClick(): Boolean {
        val nowTime = System.currentTimeMillis()
        val costTime = nowTime - lastClickTime
        // Clicks 150 ms apart count as rapid and leave lastClickTime unchanged; a gap of 0 ms or
        // of 200 ms or more is accepted and becomes the new reference.
        return if (costTime in 1L..199L) {
            true
        } else {
            lastClickTime = nowTime
            false
        }
    }

    override fun onClick(v: View?) {
        if (v == null || isRapidClick()) {
            return
        }

        // The install button sets clicked so a pending tick will not install again; any other
        // view, here the close button, only reports a cancel and dismisses.
        if (v.id == R.id.install_button) {
            val event = EventFactory.create("installalert_click")
            event.put("alert_type", InstallTipsHelper.getAlertType(data))
            event.report()

            clicked = true

            AppInstallHelper.installTask(v.context, data.infoList[0],
                InstallTipsHelper.getAlertType(data))

            dismiss()
        } else {
            val event = EventFactory.create("installalert_cancle")
            event.put("alert_type", InstallTipsHelper.getAlertType(data))
            event.report()

            dismiss()
        }
    }

    override fun run() {
        --countdown
        countdownText.text = Html.fromHtml(
                ResourceHelper.getStringById(R.string.install_countdown_tips).format(countdown))
        // Below zero the count has run out: the install starts only if no click did it already,
        // and the popup closes either way.
        if (countdown < 0) {
            if (!clicked) {
                clicked = true
                AppInstallHelper.installTask(countdownText.context,
                    data.infoList[0],
                    InstallTipsHelper.getAlertType(data))
            }
            dismiss()
        } else {
            run_task()
        }
    }
}
