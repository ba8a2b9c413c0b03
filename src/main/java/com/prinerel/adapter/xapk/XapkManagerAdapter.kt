/*
 * Lists local APK and XAPK files in a RecyclerView and lets the user install, inspect or delete
 * each one. One PopupWindow is built when the adapter is created and reused for every row.
 * showMenu positions it and rebinds its delete and property actions to the tapped item, so the
 * popup acts on the last row it was opened for. Deleting removes the item from the list, refreshes
 * all rows, then removes the file on an IO coroutine. Install taps also report an analytics event.
 */
package com.prinerel.adapter.xapk

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.text.format.Formatter
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.sp.hook.ResourceHelper
import com.prinerel.model.xapk.Xapk
import com.gamefun.apk2v.R
import app.update.ThemeManager
import app.util2.AppInstallHelper
import app.util2.DisplayUtil
import app.dialog2.ConfirmDialog
import com.mobile.indiapp.R.id
import com.mobile.indiapp.common.NineAppsApplication
import statlib.client.core.event.factory.EventFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.io.File

class XapkManagerAdapter(val context: Context) : RecyclerView.Adapter<XapkManagerAdapter.ItemViewHolder>() {

    /**
     * Replaced as a whole by setDataList. Deletions then remove from this same list object, so a
     * caller holding it sees the removal.
     */
    private var dataList: MutableList<Xapk> = ArrayList()
    /**
     * Created once in init and shared by all rows. dismissPopup does nothing when it is not
     * showing.
     */
    private var popupWindow: PopupWindow? = null

    init {
        setupPopup(context)
    }

    fun dismissPopup() {
        popupWindow?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    fun setDataList(dataList: MutableList<Xapk>) {
        this.dataList = dataList
        // No diff is computed, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.xapk_list_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    fun showInfo(data: Xapk) {
        val dialog = ConfirmDialog.create(context)
        // Builds a four-line text of name, path, version and size, each with a label from string
        // resources. The byte count is shown in readable units such as kB or MB.
        val info = (ResourceHelper.getStringById(R.string.str_name) + data.apkName + "\n" + ResourceHelper.getStringById(R.string.str_path) + data.filePath + "\n" + ResourceHelper.getStringById(R.string.str_version)
                + data.apkVersion + "\n" + ResourceHelper.getStringById(R.string.str_size) + Formatter.formatFileSize(dialog.context, data.fileSie))
        dialog.setTextColor(R.color.gray_2d2d2d)
        dialog.setTextSize(14)
        dialog.setTypeface(Typeface.DEFAULT)
        // The info text is placed in the dialog title, styled by the calls above. Only the
        // positive button is visible.
        dialog.setTitle(info)
        dialog.setIconResource(R.drawable.icon_clean_hint)
        dialog.setPositiveText(ResourceHelper.getStringById(R.string.dialog_ok))
        dialog.setButtonsVisible(true, false)
        dialog.show()
    }

    private fun setupPopup(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.xapk_manager_popup, null)
        // A focusable popup sized to its content. Focus lets its content view receive the key
        // events handled below.
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow?.apply {
            isTouchable = true
            isOutsideTouchable = true
            // An empty bitmap drawable is set as background together with outside-touchable, so
            // touching outside the popup closes it.
            setBackgroundDrawable(BitmapDrawable(context.resources, null as Bitmap?))
            contentView.isFocusableInTouchMode = true
            contentView.isFocusable = true
            // The menu key closes the popup
            contentView.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    // Reacting only to the first key-down skips auto-repeat and key-up, so one
                    // press dismisses once.
                    if (keyCode == KeyEvent.KEYCODE_MENU && event != null && event.repeatCount == 0 && event.action == KeyEvent.ACTION_DOWN) {
                        this@XapkManagerAdapter.dismissPopup()
                        return true
                    }
                    return false
                }
            })
        }

    }

    fun showMenu(v: View, data: Xapk) {
        // Twice the popup_size_height dimension is used as the popup height for placement.
        val contentH = v.context.resources.getDimension(R.dimen.popup_size_height) * 2
        this.popupWindow!!.let {
            it.animationStyle = android.R.style.Animation_Dialog
            val xy = intArrayOf(0, 0)
            v.getLocationOnScreen(xy)
            // Show above the anchor when the popup would run past the bottom of the screen
            if (xy[1] + contentH > DisplayUtil.getScreenHeight(NineAppsApplication.getAppContext())) {
                it.showAtLocation(v, Gravity.NO_GRAVITY, xy[0], (xy[1] - contentH).toInt())
            } else {
                it.showAsDropDown(v, 0, 0)
            }
        }
        // Listeners are replaced on every call, tying them to this row's data.
        this.popupWindow?.let {
            // Delete keeps the popup open until the confirm dialog's positive click dismisses it.
            it.contentView.findViewById<RelativeLayout>(id.lldelete)!!.setOnClickListener {
                showConfirmDialog(data)
            }
            it.contentView.findViewById<RelativeLayout>(id.ll_property)!!.setOnClickListener {
                dismissPopup()
                showInfo(data)
            }
        }
    }

    fun showConfirmDialog(xapkItem: Xapk) {
        ConfirmDialog.create(context).apply {
            setTitle(R.string.delete_apk_desc)
            setListener(object : ConfirmDialog.ButtonClickListener {
                override fun onPositiveClick(view: View?) {
                    // The row leaves the list and the screen before the file is deleted in the
                    // background.
                    dataList.remove(xapkItem)
                    notifyDataSetChanged()
                    dismissPopup()
                    MainScope().launch(Dispatchers.IO) {
                        File(xapkItem.filePath).delete()
                        dismiss()
                    }
                }

                // Cancelling leaves the list, the popup and the file untouched.
                override fun onNegativeClick(view: View?) {
                }

            })
        }.show()
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        /**
         * Set in bind before the click listeners are attached, so onClick sees the row's current
         * item.
         */
        lateinit var mXapk: Xapk

        val containerView: View
            get() = itemView

        @SuppressLint("SetTextI18n")
        fun bind(data: Xapk) {
            mXapk = data
            containerView.findViewById<TextView>(id.app_name)!!.text = data.apkName
            containerView.findViewById<ImageView>(id.app_icon)!!.setImageDrawable(data.apkIcon)
            containerView.findViewById<TextView>(id.tv_version)!!.text = data.apkVersion
            containerView.findViewById<TextView>(id.tv_size)!!.text = Formatter.formatFileSize(context, data.fileSie) + " | "
            // Download button colors come from theme attributes and are read again on every bind.
            containerView.findViewById<Button>(id.download_button)!!.background = ThemeManager.getInstance(itemView.context).getDrawable(R.attr.skin_bg_btn_download)
            containerView.findViewById<Button>(id.download_button)!!.setTextColor(ThemeManager.getInstance(itemView.context).getColor(R.attr.skin_text_btn_download))
            containerView.findViewById<Button>(id.download_button)!!.setOnClickListener(this)
            containerView.findViewById<ImageView>(id.download_more_button)!!.setOnClickListener(this)
            // The XAPK badge is set in both directions because rows are recycled.
            if (data.isXapk) {
                containerView.findViewById<TextView>(id.tv_xapk)!!.visibility = View.VISIBLE
            } else {
                containerView.findViewById<TextView>(id.tv_xapk)!!.visibility = View.GONE
            }
        }

        override fun onClick(v: View?) {
            when(v?.id) {
                id.download_button -> {
                    // Installs from filePath, then reports tools_apk_install_click with the
                    // package name and is_xpk set to 1 for XAPK files, 0 otherwise.
                    AppInstallHelper.installXapkFile(context, File(mXapk.filePath), mXapk, "")
                    EventFactory.create("tools_apk_install_click").apply {
                        put("packageName", mXapk.pkgName)
                        put("is_xpk", if (mXapk.isXapk) "1" else "0")
                        report()
                    }
                }
                id.download_more_button -> {
                    // Opens the shared popup anchored to the more button.
                    showMenu(v!!, mXapk)
                }
            }
        }

    }
}
