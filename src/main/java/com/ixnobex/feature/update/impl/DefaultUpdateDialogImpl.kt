/*
 * Shows an update dialog on either a FragmentActivity or a Fragment and wires its buttons to the
 * Precondition stored by handleUpdate. handleUpdate must be called before any button is clicked.
 * The two host branches build the same dialog. They differ only in where the context comes from
 * and in using the activity's supportFragmentManager or the fragment's childFragmentManager. Any
 * other host type throws IllegalStateException.
 */
package com.ixnobex.feature.update.impl

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixnobex.common.base.utils.UpgradeHelper
import app.update.api.UpdateHandler
import app.update.dialog.UpdateDialog
import com.ixnobex.feature.update.model.DownloadTask

class DefaultUpdateDialogImpl : UpdateHandler {

    /**
     * Receives this handler when the dialog is dismissed; while it is null, dismissal notifies
     * nothing.
     */
    private var dialogListener: ((UpdateHandler) -> Unit)? = null
    /**
     * Each call replaces the stored precondition, and the dialog's click handlers read it only at
     * click time.
     */
    private lateinit var clickCb: UpdateHandler.Precondition

    override fun handleUpdate(cb: UpdateHandler.Precondition) {
        clickCb = cb
    }

    override fun startDownload(host: Any, info: DownloadTask) {
        if (host is FragmentActivity) {
            // canUpgrade picks the initial layout: when true the upgrade button shows and the
            // download section is hidden; when false the reverse.
            val canUpgrade = UpgradeHelper.canUpgrade(host)
            val dialog = UpdateDialog().apply {
                title = info.title
                description = info.description
                imageUrl = info.imageUrl
                upgradeVisible = canUpgrade
                setDownloadVisible(!canUpgrade, false)
                dismissCallback = { dialogListener?.invoke(this@DefaultUpdateDialogImpl) }
                // The handler returns whatever isAllowed returns for this activity.
                downloadClickHandler = {
                    clickCb.isAllowed(host)
                }
                // The download section is revealed only when isSupported passes, and the handler
                // always returns false.
                upgradeClickHandler = {
                    if (clickCb.isSupported(host)) {
                        it.setDownloadVisible(true, false)
                    }
                    false
                }
                closeHidden = info.closeHidden
            }
            dialog.show(host.supportFragmentManager, "update_dialog")
        } else if (host is Fragment) {
            // requireContext throws if the fragment is not attached, so this branch needs an
            // attached fragment.
            val canUpgrade = UpgradeHelper.canUpgrade(host.requireContext())
            val dialog = UpdateDialog().apply {
                title = info.title
                description = info.description
                imageUrl = info.imageUrl
                upgradeVisible = canUpgrade
                setDownloadVisible(!canUpgrade, false)
                dismissCallback = { dialogListener?.invoke(this@DefaultUpdateDialogImpl) }
                downloadClickHandler = {
                    clickCb.isAllowed(host.requireContext())
                }
                upgradeClickHandler = {
                    if (clickCb.isSupported(host.requireContext())) {
                        it.setDownloadVisible(true, false)
                    }
                    false
                }
                closeHidden = info.closeHidden
            }
            dialog.show(host.childFragmentManager, "update_dialog")
        } else {
            throw IllegalStateException("DefaultUpdateDialogImpl not support this DialogHost")
        }
    }

}
