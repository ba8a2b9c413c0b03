/*
 * Drives an install screen that takes an xapk through extraction, a PackageInstaller session and a
 * final result, all steered by intents passed to onNewIntent. An extract intent supplies the
 * archive path and download record; extractData builds an XapkUnzipTask off the main thread and
 * then runs it. An installing intent supplies the list of apk paths; installXapk streams each one
 * into a single session and commits it, and the installer's reply arrives as an installed intent
 * whose status picks the result. updateState is the one place that switches the views between
 * extracting, installing, failed and success, and it also sends the matching statistics. The
 * session, task record and source tag are fields shared by these steps and by the back-press
 * dialog.
 */
package com.prinerel.xapk

import android.annotation.TargetApi
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInstaller
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.util2.ToastUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.mobile.indiapp.R
import com.mobile.indiapp.common.NineAppsApplication
import com.mobile.indiapp.download.core.DownloadTaskInfo
import app.fragment.BaseFragment
import app.install.InstallListCache
import app.stat.report.InstallStatReporter
import app.stat2.StatisticsManager
import app.util2.DisplayUtil
import app.util2.FileUtils2
import app.util2.LogUtils
import app.util2.StorageUtils
import com.xapk.core.RomUtils
import app.xapk.extract.XapkUnzipTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class XapkInstallFragment : BaseFragment() {

    /**
     * Filled from the installing intent's apk path extra; null or empty makes installXapk fail
     * with code 90003.
     */
    private var apkPaths: List<String>? = null
    /**
     * Taken from the extract intent's alert type extra and passed along with every install
     * statistics report.
     */
    private var sourceTag: String = ""

    private val logTag = "InstallActivity"
    /**
     * Opened on an IO coroutine in installXapk but also abandoned from the back-press dialog on
     * the main thread, so both paths read this one field.
     */
    private var session: PackageInstaller.Session? = null

    /**
     * Comes from the extract intent or, after recreation, from the saved state bundle; when it is
     * null the statistics fall back to the pending local xapk.
     */
    private var taskInfo: DownloadTaskInfo? = null

    /**
     * Kept only so a failure report can include the archive location and whether a file still
     * exists at its path.
     */
    private var xapkUri: Uri? = null

    companion object {
        const val ACTION_XAPK_EXTRACT = "com.gamefun.apk2v.XAPK_EXTRACT"

        /**
         * Action of xapk installing.
         */
        const val ACTION_PACKAGE_INSTALLING = "com.gamefun.apk2v.SESSION_API_PACKAGE_INSTALLING"

        /**
         * Action of xapk installed.
         */
        const val ACTION_PACKAGE_INSTALLED = "com.gamefun.apk2v.SESSION_API_PACKAGE_INSTALLED"

        /**
         * The keys are private; other classes reach them through the getters below when they build
         * intents for this screen.
         */
        private const val EXTRA_EXTRACT_PATH = "extract_path"
        private const val EXTRA_XAPK_PATH = "xapk_path"
        private const val EXTRA_APK_PATH = "apk_path"
        private const val EXTRA_DOWNLOAD_TASK_INFO = "download_task_info"
        private const val EXTRA_ALERT_TYPE = "alert_type"
        private const val EXTRA_URL = "url"
        private const val EXTRA_GAME_ID = "game_id"

        private const val STATE_EXTRACTING = 1
        private const val STATE_INSTALLING = 2
        /**
         * Success and failure are visible outside the class; the extracting and installing states
         * are used only here.
         */
        const val STATE_SUCCESS = 3
        const val STATE_FAILED = 4

        fun newInstance(): XapkInstallFragment {
            return XapkInstallFragment()
        }

        fun getAlertTypeExtra(): String {
            return EXTRA_ALERT_TYPE
        }

        fun getApkPathExtra(): String {
            return EXTRA_APK_PATH
        }

        fun getDownloadTaskInfoExtra(): String {
            return EXTRA_DOWNLOAD_TASK_INFO
        }

        fun getExtractPathExtra(): String {
            return EXTRA_EXTRACT_PATH
        }

        fun getXapkPathExtra(): String {
            return EXTRA_XAPK_PATH
        }

        fun getExtractAction(): String {
            return ACTION_XAPK_EXTRACT
        }

        fun getInstallingAction(): String {
            return ACTION_PACKAGE_INSTALLING
        }

        fun getExtraUrl(): String {
            return EXTRA_URL
        }

        fun getExtraGameId(): String {
            return EXTRA_GAME_ID
        }

        fun getFailedState(): Int {
            return STATE_FAILED
        }
    }

    /**
     * The spinner being visible is the test for an install still in progress; only then does the
     * user get the option to abandon the session.
     */
    override fun onBackPressed(): Boolean {
        val state = requireView().findViewById<ImageView>(R.id.progressBar)!!.visibility
        if (state == View.VISIBLE) {
            requireActivity().let {
                val build = AlertDialog.Builder(it)
                build.setMessage("Are you sure you want to cancel the installation?")
                build.run {
                    setCancelable(false)
                    setPositiveButton(
                        "Yes"
                    ) { dialog, _ ->
                        dialog.dismiss()
                        abandonInstallSession()
                    }
                    setNegativeButton(
                        "No"
                    ) { _, _ -> }
                    show()
                }
            }
        }

        // Returns false in every case, whether or not the dialog was shown.
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_xapk_install, container, false)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the download record survives recreation; apk paths, source tag and the session are
        // not saved.
        outState.putParcelable(EXTRA_DOWNLOAD_TASK_INFO, taskInfo)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun abandonInstallSession() {
        // Both calls are skipped when no session was opened yet, so cancelling before the copy
        // starts does nothing to the installer.
        session?.abandon()
        session?.close()
    }

    /**
     * Called as soon as the installer reports any result, so the extracted apks are removed
     * whether the install worked or not.
     */
    private fun cleanExtractDir() {
        val extractDir = StorageUtils.getXapkTempDirectory()
        extractDir.deleteFileAsync()
    }

    /**
     * Resolve packageName for the apk to be installed.
     */
    private fun resolvePackageName(): String {
        // Checks the pending local xapk first, then the download record, then falls back to an
        // empty string; for example a download-only install with package "a.b" yields "a.b".
        return XapkInstallActivity.pendingXapk?.get()?.pkgName
            ?: taskInfo?.packageName
            ?: ""
    }

    /**
     * Returns null when the fragment has no activity, since then no installer is reached;
     * installXapk's coroutine then returns early.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Throws(IOException::class)
    private fun openInstallSession(): PackageInstaller.Session? {
        val activity = activity
        val packageInstaller = activity?.packageManager?.packageInstaller ?: null
        val params = PackageInstaller.SessionParams(
            PackageInstaller.SessionParams.MODE_FULL_INSTALL
        )
        // A full-install session replaces the whole package with the apks written into it.
        val sessionId = packageInstaller?.createSession(params) ?: 0
        return packageInstaller?.openSession(sessionId) ?: null
    }

    /**
     * Shows the installing state before any check, so a failure below replaces it straight away.
     */
    private fun installXapk() {
        updateState(STATE_INSTALLING, 0, "")

        // PackageInstaller sessions need API 21, so older systems stop here with code 90002.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val errorInfo = NineAppsApplication.getContext().getString(R.string.os_version_too_low)
            updateState(
                STATE_FAILED,
                90002,
                errorInfo
            )
            return
        }
        apkPaths?.let {
            if (it.isNotEmpty()) {
                // Runs on the view lifecycle scope, so leaving the screen cancels the copy; file
                // writes and commit run on IO.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        // 1. open install session
                        session = openInstallSession() ?: return@launch
                        // 2. write apk path to the session
                        apkPaths!!.forEach { v ->
                            writeApkFromFragment(
                                v,
                                session!!
                            )
                        }
                        // 3. commit the session
                        commitSession(session!!)
                    } catch (e: Throwable) {
                        // Any throw from opening, writing or committing ends here: the UI update
                        // is moved to the main thread with code 90009, then the partly written
                        // session is abandoned.
                        withContext(Dispatchers.Main) {
                            val errorInfo = NineAppsApplication.getContext().getString(R.string.install_failed)
                            updateState(
                                STATE_FAILED,
                                90009,
                                errorInfo
                            )
                        }
                        e.printStackTrace()
                        abandonInstallSession()
                    }
                }
            } else {
                val errorInfo = NineAppsApplication.getContext().getString(R.string.apk_parse_error)
                updateState(STATE_FAILED, 90003, errorInfo)
            }
        } ?: run {
            val errorInfo = NineAppsApplication.getContext().getString(R.string.apk_parse_error)
            updateState(STATE_FAILED, 90003, errorInfo)
        }
    }

    /**
     * Some devices have no activity for the developer settings action; the exception is caught and
     * a hint toast shown instead.
     */
    private fun openDevelopmentSettings() {
        try {
            startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
        } catch (e: Exception) {
            ToastUtils.showToast(
                activity,
                getString(R.string.tips_xiaomi_not_development_mode)
            )
        }
    }

    /**
     * Restores the download record from saved state only when no extract intent has set it yet, so
     * a fresh intent wins.
     */
    override fun onFirstShow(savedInstanceState: Bundle?) {
        super.onFirstShow(savedInstanceState)

        if (taskInfo == null) {
            taskInfo = savedInstanceState?.getParcelable(EXTRA_DOWNLOAD_TASK_INFO)
        }
        // Reports the start with the download record when there is one, otherwise with the pending
        // local xapk's package name, and with neither nothing is sent.
        taskInfo?.let {
            InstallStatReporter.reportInstallStage(
                "app_install_start",
                it,
                sourceTag
            )
        } ?: run {
            if (XapkInstallActivity.pendingXapk?.get() != null) {
                InstallStatReporter.reportLocalInstallStage(
                    "app_install_start",
                    XapkInstallActivity.pendingXapk?.get()?.pkgName,
                    true,
                    sourceTag
                )
            }
        }

        bindAppInfo(taskInfo)

        // hide the system bars
        val bar = ImmersionBar.with(this)
        bar.hideBar(BarHide.FLAG_HIDE_BAR)
        bar.init()
    }

    /**
     * Maps an installer or internal code to user text and, except for an aborted install, logs a
     * statistics event; example: 90007 matches no case, goes to the else branch, logs
     * "194_2_4_0_0" and returns the Xiaomi text on such ROMs or the generic one elsewhere.
     */
    private fun getFailureMessage(code: Int): String {
        return when (code) {
            -4 -> {
                StatisticsManager.getInstance()
                    .reportEvent("10010", "194_2_3_0_0", taskInfo?.packageName)
                // The size shown comes from the download record and reads as zero when there is
                // none.
                getString(
                    R.string.install_fail_result_insufficient,
                    Formatter.formatFileSize(activity, taskInfo?.fileSize ?: 0L)
                )
            }
            -3 -> {
                StatisticsManager.getInstance()
                    .reportEvent("10010", "194_2_2_0_0", taskInfo?.packageName)
                getString(R.string.install_address_error)
            }

            // An aborted install reports no event.
            PackageInstaller.STATUS_FAILURE_ABORTED -> {
                getString(R.string.installer_error_aborted)
            }

            -2 -> {
                StatisticsManager.getInstance()
                    .reportEvent("10010", "194_2_1_0_0", taskInfo?.packageName)
                getString(R.string.install_fail_result_system_version_lower)
            }

            else -> {
                StatisticsManager.getInstance()
                    .reportEvent("10010", "194_2_4_0_0", taskInfo?.packageName)
                if (RomUtils.isXiaomi()) {
                    getString(R.string.install_error_xiaomi)
                } else {
                    getString(R.string.install_error_other)
                }
            }
        }
    }

    /**
     * Each apk becomes one named entry in the session; its declared length is the file's size and
     * writing starts at offset 0.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Throws(IOException::class)
    private fun writeApkFromFragment(
        apkPath: String,
        session: PackageInstaller.Session
    ) {
        val apkFile = File(apkPath)
        val out = session.openWrite(apkPath.getFileName(), 0, apkFile.length())
        // Both streams are closed by use even when a read or write throws, and the IOException
        // then reaches installXapk's catch.
        out.use { outputStream ->
            val inputStream = FileInputStream(apkPath)
            inputStream.use { inputStream ->
                val buffer = ByteArray(16384)
                var n: Int
                while (inputStream.read(buffer).also { n = it } >= 0) {
                    outputStream.write(buffer, 0, n)
                }
            }
        }
    }

    /**
     * Runs on first show and again for each extract intent, so the listeners and animation are set
     * up again with the newest record.
     */
    private fun bindAppInfo(taskInfo: DownloadTaskInfo?) {
        requireView().findViewById<Button>(R.id.settingBtn)!!.setOnClickListener {
            openDevelopmentSettings()
        }

        requireView().findViewById<ImageView>(R.id.closeIv)!!.setOnClickListener {
            activity?.finish()
        }

        // The spinner drawable must be an AnimationDrawable; the cast throws otherwise.
        val anim = requireView().findViewById<ImageView>(R.id.progressBar)!!.drawable as AnimationDrawable
        anim.start()

        taskInfo?.let { taskInfo ->
            Glide.with(this)
                .load(taskInfo.iconUrl)
                .transform(
                    RoundedCorners(
                        DisplayUtil.dpToPx(6f)
                    )
                )
                .placeholder(R.drawable.default_icon)
                .into(requireView().findViewById<ImageView>(R.id.appIv)!!)

            requireView().findViewById<TextView>(R.id.appTv)!!.let {
                it.text = taskInfo.showName
            }
        }

        // The local xapk is applied after the download record, so its name replaces showName when
        // both exist.
        XapkInstallActivity.pendingXapk?.get()?.let { xapk ->
            requireView().findViewById<ImageView>(R.id.appIv)!!.setImageDrawable(xapk.apkIcon)
            requireView().findViewById<TextView>(R.id.appTv)!!.let {
                it.text = xapk.apkName
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private suspend fun commitSession(session: PackageInstaller.Session) {
        // With no activity there is nothing to build the reply intent from, so the session is left
        // uncommitted.
        val activity = activity ?: return
        try {
            val intent = Intent(activity, XapkInstallActivity::class.java)
            intent.action = ACTION_PACKAGE_INSTALLED
            // The installer reports its result by sending this intent to XapkInstallActivity with
            // EXTRA_STATUS filled in (so it must be mutable), and onNewIntent handles it under
            // ACTION_PACKAGE_INSTALLED.
            val pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE)
            session.commit(pendingIntent.intentSender)
        } catch (e: Throwable) {
            // A commit failure is reported as 90007 on the main thread, which getFailureMessage
            // treats as an unknown code.
            withContext(Dispatchers.Main) {
                updateState(
                    STATE_FAILED,
                    90007,
                    getFailureMessage(90007)
                )
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtils.logInfo(logTag, "onHandleNewIntent, $intent")
        val extras = intent?.extras

        // The three actions arrive in order for one install: extract, then installing, then
        // installed with the installer's status.
        if (ACTION_XAPK_EXTRACT == intent?.action) {   // extract uri
            xapkUri = intent?.data

            sourceTag = extras?.getString(EXTRA_ALERT_TYPE) ?: ""
            taskInfo = extras?.getParcelable(EXTRA_DOWNLOAD_TASK_INFO)
            bindAppInfo(taskInfo)
            val extractPath = extras?.getString(EXTRA_EXTRACT_PATH)
            // The path may be null here; extractData turns that into a "File not found." failure.
            extractData(extractPath)
        } else if (ACTION_PACKAGE_INSTALLING == intent?.action) {   // installing
            extras?.getString(EXTRA_XAPK_PATH)
            apkPaths = extras?.getStringArrayList(EXTRA_APK_PATH)
            installXapk()
        } else if (ACTION_PACKAGE_INSTALLED == intent?.action) {   // installed
            cleanExtractDir()

            // 90000 is used only when the intent has no extras; it is not STATUS_SUCCESS, so it
            // goes to the failure branch with the generic text.
            val status = extras?.getInt(PackageInstaller.EXTRA_STATUS)
                ?: 90000
            val message =
                extras?.getString(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: "Unknown error."
            LogUtils.logInfo(logTag, "status : $status, message : $message")
            // The installer needs the user's confirmation first; once the user answers, the final
            // status comes back through the same intent and reaches this branch again.
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                try {
                    // ask the user to confirm the install
                    startActivity(extras!!.get(Intent.EXTRA_INTENT) as Intent?)
                } catch (e: ActivityNotFoundException) {
                    // No activity could show the confirmation screen, so the install is reported
                    // failed with 90006.
                    LogUtils.logError(logTag, "Upload exception fail. ${e.message}")
                    updateState(
                        STATE_FAILED,
                        90006,
                        getFailureMessage(90006)
                    )
                } catch (e: SecurityException) {
                    // Starting the confirmation screen was refused by the system, reported as
                    // 90008.
                    updateState(
                        STATE_FAILED,
                        90008,
                        getFailureMessage(90008)
                    )
                }
            } else {
                // Any status other than success, including an abort, is shown with the text picked
                // by getFailureMessage for that status.
                if (status != PackageInstaller.STATUS_SUCCESS) {
                    updateState(STATE_FAILED, status, getFailureMessage(status))
                    LogUtils.logVerbose(
                        logTag, "Unrecognized status received from installer: $status"
                    )
                } else {
                    updateState(STATE_SUCCESS, status, "")
                    LogUtils.logVerbose(logTag, "Install success.")
                }
            }
        }
    }

    private fun updateState(state: Int, code: Int, msg: String) {
        // The install has ended: the screen, which stays up on its result, takes the next launch (a singleTask
        // screen hears it through onNewIntent).
        if (state == STATE_SUCCESS || state == STATE_FAILED) XapkInstallActivity.launching = false
        // Extracting and installing show the same views, the spinner and the operation text, and
        // differ only in that text.
        if (state == STATE_EXTRACTING) {
            requireView().findViewById<ImageView>(R.id.progressBar)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.resultTv)!!.visibility = View.GONE
            requireView().findViewById<Button>(R.id.settingBtn)!!.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.closeIv)!!.visibility = View.GONE

            val opText = NineAppsApplication.getContext().getString(R.string.apk_extract)
            requireView().findViewById<TextView>(R.id.opTv)!!.text = opText
            requireView().findViewById<TextView>(R.id.opTv)!!.visibility = View.VISIBLE
        } else if (state == STATE_INSTALLING) {
            requireView().findViewById<ImageView>(R.id.progressBar)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.resultTv)!!.visibility = View.GONE
            requireView().findViewById<Button>(R.id.settingBtn)!!.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.closeIv)!!.visibility = View.GONE

            val opText = NineAppsApplication.getContext().getString(R.string.apk_installing)
            requireView().findViewById<TextView>(R.id.opTv)!!.text = opText
            requireView().findViewById<TextView>(R.id.opTv)!!.visibility = View.VISIBLE
        } else if (state == STATE_FAILED) {
            // A failure drops the package from the install list cache and sends detailed
            // statistics; a local xapk only reports its name and code.
            if (taskInfo != null) {
                taskInfo?.let {
                    InstallListCache.removeRecord(activity, it.packageName)
                    InstallStatReporter.reportInstallFailureDetail(
                        taskInfo,
                        code,
                        xapkUri.toString(),
                        FileUtils2.fileExists(xapkUri?.path),
                        true,
                        sourceTag
                    )
                }
            } else if (XapkInstallActivity.pendingXapk?.get() != null) {
                InstallStatReporter.reportLocalInstallFailure(
                    XapkInstallActivity.pendingXapk?.get()?.apkName,
                    code,
                    true,
                    sourceTag
                )
            }

            requireView().findViewById<ImageView>(R.id.progressBar)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.resultTv)!!.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.closeIv)!!.visibility = View.VISIBLE
            // The button that opens developer settings appears only when the failure text contains
            // "MIUI".
            requireView().findViewById<Button>(R.id.settingBtn)!!.visibility =
                if (msg.contains("MIUI")) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.opTv)!!.text = msg

            requireView().findViewById<TextView>(R.id.resultTv)!!.setText(R.string.install_failed)
            requireView().findViewById<TextView>(R.id.resultTv)!!.setTextColor(
                ContextCompat.getColor(
                    NineAppsApplication.getContext(),
                    R.color.error_code
                )
            )

            requireView().findViewById<TextView>(R.id.resultTv)!!.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_normal, 0, 0, 0
            )
        } else if (state == STATE_SUCCESS) {
            // Success is reported with stage value 3 for a download, or by package name for a
            // local xapk.
            if (taskInfo != null) {
                InstallStatReporter.reportInstallSuccess(taskInfo, 3, sourceTag)
            } else if (XapkInstallActivity.pendingXapk?.get() != null) {
                InstallStatReporter.reportLocalInstallSuccess(
                    XapkInstallActivity.pendingXapk?.get()?.pkgName, true, sourceTag
                )
            }

            requireView().findViewById<ImageView>(R.id.progressBar)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.resultTv)!!.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.settingBtn)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.opTv)!!.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.closeIv)!!.visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.resultTv)!!.setText(R.string.install_success)
        }
    }

    /**
     * A null or empty path fails at once with 90001 and the extracting state is never shown.
     */
    private fun extractData(path: String?) {
        if (path != null && !path.isEmpty()) {
            updateState(STATE_EXTRACTING, 0, "")

            // Creating the task reads the archive, so it runs on IO; the result is checked and
            // unzip started back on the main thread.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val file = File(path)
                val pkgName = resolvePackageName()
                val task = XapkUnzipTask.create(file, pkgName)
                withContext(Dispatchers.Main) {
                    if (task == null) {
                        updateState(
                            STATE_FAILED,
                            90005,
                            "Invalid xapk file."
                        )
                    } else {
                        // Uses the current activity, which may be null if the fragment has been
                        // detached by then.
                        task.unzip(activity)
                    }
                }
            }
        } else {
            updateState(
                STATE_FAILED,
                90001,
                "File not found."
            )
        }
    }

}
