/*
 * Shows an install reminder tied to a view, either as a popup near the bottom of the screen or as
 * a bubble, depending on the remind type. showInstallTips loads the reminder data on the IO
 * dispatcher and sends a show event. It then switches to the main thread, removes the previous tip
 * of the same kind and creates the new one. The popup is held weakly and the bubble strongly, so
 * dismissBubble and setBubbleVisible act on the latest bubble. Nothing in this object sets
 * isShowing; while it is true every call returns early.
 */
package com.prinerel.util

import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import app.util2.DisplayUtil
import app.util2.LogUtils
import statlib.client.core.event.factory.EventFactory
import com.prinerel.home.InstallRemindFinder
import com.prinerel.model.home.InstallRemindInfo
import com.prinerel.widget.InstallTipsBottomBubble
import com.prinerel.widget.InstallTipsBubble
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

object InstallTipsHelper {
    @Volatile
    var isShowing:Boolean=false

    private var popupRef: WeakReference<PopupWindow ?> ?= null
    private var bubble: InstallTipsBubble?=null

    /**
     * Created on first use and never cancelled here, so lookups are not tied to any screen's
     * lifecycle.
     */
    private val scope by lazy { MainScope() }

    fun showInstallTips(view:View?,onDismissListener: PopupWindow.OnDismissListener?){
        if(isShowing){
            LogUtils.logError("install tips is already showing.")
            return
        }
        if(view==null){
            return
        }
        // Only a weak reference is held across the background lookup, so the view can be collected
        // meanwhile; the show helpers then receive null and do nothing.
        val viewReference= WeakReference<View>(view)
        scope.launch(Dispatchers.IO){
            val info= InstallRemindFinder.find()
            LogUtils.logVerbose("get install tips : $info")
            // No reminder entries means no event is sent and no tip is shown.
            if(info.infoList.isNullOrEmpty()){
              return@launch
            }
            // Sent before the main-thread step, so a show is recorded even if the view is gone or
            // its activity is finishing by then.
            EventFactory.create("installalert_show").apply {
                put("alert_type",getAlertType(info))
            }.send()
            withContext(Dispatchers.Main){
                try {
                    // remind type: 1 = countdown, 2 = single, 3 = timing
                    when(info.remindType){
                        1->{
                            // Any earlier countdown popup still referenced is dismissed first so
                            // two popups do not stack.
                            popupRef?.get()?.dismiss()
                            showBottomBubble(viewReference.get(),info,onDismissListener)

                        }
                        2,3->{
                            bubble?.remove()
                            showBubble(viewReference.get(),info,onDismissListener)
                        }
                        else->{
                        }
                    }
                }catch (e:WindowManager.BadTokenException){
                    LogUtils.logInfo("InstallTips",e)
                }
            }
        }
    }

    private fun showBubble(view:View?,info:InstallRemindInfo,dismissListener:PopupWindow.OnDismissListener?){
        // Skips activities that are finishing or, from API 17 where isDestroyed exists, destroyed.
        if (view == null || view.context is Activity && ((view.context as Activity).isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (view.context as Activity).isDestroyed)) {
            return
        }
        bubble= InstallTipsBubble(view,info)
    }

    private fun showBottomBubble(view: View?, info: InstallRemindInfo,dismissListener:PopupWindow.OnDismissListener?){
        if (view == null || view.context is Activity && ((view.context as Activity).isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (view.context as Activity).isDestroyed)) {
            return
        }
        val popupWindow= InstallTipsBottomBubble(view.context,info)
        popupRef= WeakReference<PopupWindow?>(popupWindow)
        popupWindow.setOnDismissListener(dismissListener);
        // Offset is 117 dp up from the bottom edge, e.g. 351 px at density 3.
        val y=DisplayUtil.dp2px(view.context,117f).toInt()
        popupWindow.showAtLocation(view, Gravity.BOTTOM,0, y)
    }

    fun getAlertType(info:InstallRemindInfo?):String{
        // A null info or an unknown type yields an empty alert_type.
        return when(info?.remindType){
            1->"countdown"
            2->"single"
            3->"timing"
            else->""
        }
    }

    fun dismissBubble(){
        // Only drops the reference without calling remove, so setBubbleVisible does nothing
        // afterwards.
        bubble=null
    }

    fun setBubbleVisible(v:View,visible:Boolean){
        try {
            if (visible) {
                bubble?.show()
            } else {
                bubble?.hide()
            }
        }catch (e:Exception){
            LogUtils.logInfo("InstallTipsHelper",e)
        }
    }
}
