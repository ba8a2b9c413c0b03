/*
 * Drives the installer screen shown when an APK file is opened. onNewIntent validates the intent
 * and parses the archive. It then starts three things at once: a background signature check, the
 * scanner animation and a related-apps request. If the signature is whitelisted, the result is
 * code 0. Otherwise a server check response is mapped by handleCheckResult to a result code.
 * showResult and updateButtons turn that code into texts and button states, and onClick acts on
 * it. The fields checkResultCode, mValidApk, checkResult, installerConfig and scanDone are shared
 * between these stages and the network callbacks.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util2.DrawableFactory;
import app.util2.ListUtils;
import app.util2.LogUtils;
import app.util2.AppInstallHelper;
import app.util2.PrefsStore;
import app.util2.SystemUtils;
import app.util2.ThreadPools;
import app.core2.WorkerThread;
import app.util2.Hashes;
import app.storage.prefs.PackageUtils;
import app.installer.InstallerWhiteList;
import app.net.BaseRequest;
import app.net.RequestCanceller;
import app.net.request.InstallerCheckRequest;
import app.net.request.RelatedAppsRequest;
import app.stat2.StatisticsManager;
import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;
import okhttp3.Call;

import com.gamefun.apk2v.R;
import com.google.gson.Gson;
import com.mobile.indiapp.activity.MainActivity;
import com.mobile.indiapp.bean.ApkInfo;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.InstallerCheckResult;
import com.mobile.indiapp.bean.InstallerConfig;
import com.mobile.indiapp.bean.RecommendAppData;
import com.mobile.indiapp.common.BaseApplication;
import com.mobile.indiapp.common.NineAppsApplication;
import app.util2.FileUtils2;
import com.mobile.indiapp.widget.DownloadButton;
import com.mobile.indiapp.widget.InstallerButton;
import com.mobile.indiapp.widget.RecommendView;
import com.mobile.indiapp.widget.ScannerAppView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ApkInstallFragment extends BaseAppFragment
        implements View.OnClickListener, BaseRequest.Callback {
  public ScannerAppView scannerView;
  public InstallerButton installerButton;

  public ToolbarView mToolbar;
  public ApkInfo mApkInfo;
  public String mApkPath;
  public Uri mDataUri;
  public String mMimeType;
  public Context mContext;
  public RecommendAppData mRecommendAppData;
  public RecommendView mRecommendView;
  public RelativeLayout scanLayout;
  public TextView scanResultText;
  public TextView versionNameText;
  public TextView sizeText;
  public TextView titleText;
  public TextView contentText;
  public TextView hintText;
  public DownloadButton downloadButton;
  public Button actionButton;
  public AppDetails appDetails;
  public LinearLayout resultLayout;
  /**
   * Last code passed to showResult: 0 or 8 for a valid or passed file, 2, 4, 5, 7 or 10 from the
   * server verdict, and 9 when the check request failed.
   */
  public int checkResultCode;
  /**
   * Set when the scan animation completes, so a related-apps response arriving later can show the
   * recommendations at once.
   */
  public boolean scanDone;
  /**
   * True when the signature is whitelisted, or when handleCheckResult finds nothing to object to;
   * it selects the install-button layout in updateButtons.
   */
  public boolean mValidApk;
  /**
   * Parsed from the "installer_config" preference on the background thread; while it is null, the
   * default strings, a disabled business check and a 5242880-byte size threshold apply.
   */
  public InstallerConfig installerConfig;
  public InstallerCheckResult checkResult;
  /**
   * Kept so onDestroy can try to withdraw the background check.
   */
  public Runnable loadRunnable;

  public static ApkInstallFragment newInstance() {
    return new ApkInstallFragment();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The host activity is cached here and used for resources, liveness checks and starting
    // activities.
    mContext = getActivity();
    setPageTracking(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The layout is not built for a detached fragment or a finishing activity; returning null then
    // leaves initViews uncalled.
    if (!SystemUtils.isFragmentAlive(this) || !SystemUtils.isActivityAlive(mContext) || getActivity().isFinishing()) {
      return null;
    }

    View rootView = super.onCreateView(inflater, container, savedInstanceState);

    initViews(rootView);

    return rootView;
  }


  /**
   * Looks up the views that showResult, updateButtons and bindScannerView later write to, so it
   * must run before any of them.
   */
  public final void initViews(View rootView) {
    ImageView toolbarLeftIcon = rootView.findViewById(R.id.tool_bar_left_icon);
    ImageView toolbarLeftIconFailure = rootView.findViewById(R.id.tool_bar_left_icon_failure);
    scanLayout = rootView.findViewById(R.id.rl_root_layout2);
    TextView toolbarTitleFailure = rootView.findViewById(R.id.tool_bar_title_failure);
    scanResultText = rootView.findViewById(R.id.tvScanResultText);
    TextView versionNameLabelText = rootView.findViewById(R.id.tv_version_name_label);
    versionNameText = rootView.findViewById(R.id.tv_version_name);
    TextView sizeLabelText = rootView.findViewById(R.id.tv_size_label);
    sizeText = rootView.findViewById(R.id.tv_size);

    RelativeLayout innerLayout = rootView.findViewById(R.id.inner_layout);
    titleText = rootView.findViewById(R.id.tv_title);
    contentText = rootView.findViewById(R.id.tv_content);
    hintText = rootView.findViewById(R.id.tv_hint);
    downloadButton = rootView.findViewById(R.id.btn_download_great_version);
    installerButton = rootView.findViewById(R.id.btn_install);
    actionButton = rootView.findViewById(R.id.btn_download_great_version_failure);

    actionButton.setOnClickListener(this);

    resultLayout = rootView.findViewById(R.id.result_layout);
    scannerView = rootView.findViewById(R.id.scanner_view);

    mRecommendView = rootView.findViewById(R.id.ll_recommend_layout);
    ScrollView scrollViewLayout = rootView.findViewById(R.id.scrollView_layout);
    //Set the scan layout background gradient color
    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] { 0xFF101C36, 0xFF234680 });
    scanLayout.setBackground(drawable);
  }

  @Override public View createContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // Applies the same liveness guard as onCreateView before inflating the failure-style layout.
    if (!SystemUtils.isFragmentAlive(this) || !SystemUtils.isActivityAlive(mContext) || getActivity().isFinishing()) {
      return null;
    }

    View rootView = inflater.inflate(R.layout.apk_layout_downloader_failure, container, false);

    return rootView;
  }

  @Override public BaseCardView createPresenter(Context context) {

    // Kept in mToolbar so onActivityCreated can style it, which relies on this method having run
    // first.
    mToolbar = new ToolbarView(getActivity());
    return mToolbar;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    LogUtils.logInfo("onActivityCreated");
    super.onActivityCreated(savedInstanceState);

    mToolbar.getStringRes(R.string.nineapps_installer);
    mToolbar.hideDownloadNotice();
    mToolbar.setTitleColor(ContextCompat.getColor(mContext, R.color.whiteColor));
    mToolbar.setFirstIconDrawable(DrawableFactory.loadWrappedDrawable(mContext,
            R.drawable.ic_back_vector, new int[]{2},
            new int[]{0xFF828282}));
    mToolbar.setViewBackgroundColor(0xFF101C36);

    mRecommendView.setTitle(getResources().getString(R.string.string_guess_you_like));
    mRecommendView.setVisibility(View.GONE);

    // actionButton was already wired in initViews; setting the listener again only replaces it
    // with the same one.
    actionButton.setOnClickListener(this);
  }

  @Override public void onResponseSuccess(Object object, Object extra, boolean recovered) {
    // Responses that arrive after the fragment or activity is gone are dropped.
    if (!SystemUtils.isFragmentAlive(this) || !SystemUtils.isActivityAlive(mContext)) {
      return;
    }

    // 相关应用
    if (extra instanceof RelatedAppsRequest) {
      mRecommendAppData = (RecommendAppData) object;
      // If the scan is still running, the data only waits in mRecommendAppData; the scan-complete
      // callback shows it.
      if (scanDone) {
        showRecommendView();
      }
    } else if (extra instanceof InstallerCheckRequest) {
      handleCheckResult(object);
    }
  }

  @Override public void onResponseFailure(Exception error, Object extra) {
    if (!SystemUtils.isFragmentAlive(this) || !SystemUtils.isActivityAlive(mContext)) {
      return;
    }
    if (extra instanceof InstallerCheckRequest) {
      // Any check failure leads to code 9, which shows the business texts and swaps in the
      // installer button.
      LogUtils.logInfo("APK监测结果" + error.getMessage());
      // check request failed
      showResult(9);
    }
  }

  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    LogUtils.logInfo("onHandleNewIntent");
    mDataUri = intent.getData();
    mMimeType = intent.getType();
    //check data
    if (TextUtils.isEmpty(mMimeType) || !"application/vnd.android.package-archive".endsWith(mMimeType)
        || mDataUri == null || TextUtils.isEmpty(mDataUri.getPath())) {
      getActivity().finish();
      return;
    }
    // A null parse result also closes the activity, so mApkInfo is non-null for all later steps.
    mApkInfo = AppInstallHelper.parseApkInfo(NineAppsApplication.getAppContext(), mDataUri.getPath());
    if (mApkInfo == null) {
      getActivity().finish();
      return;
    }

    // mDataUri must be set before this call, because loadApkInfo reads its path.
    loadApkInfo();

    bindScannerView();
    StatisticsManager.getInstance().trackShowEvent("10010", "83_0_0_0_0", mApkInfo.packageName);

    requestRecommend();
  }

  public final void requestRecommend() {
    // Recommendations are requested only while none are held yet, so a repeated intent reuses
    // earlier data; 12 and "install" are passed as given.
    if (mRecommendAppData == null || ListUtils.isListEmpty(mRecommendAppData.recommendApps)) {
      Call request = RelatedAppsRequest.create(mApkInfo.packageName, 12, "install", this)
              .send();
      // The call is bound to this fragment's canceller so it can be dropped together with the
      // fragment.
      RequestCanceller.from(this).bindCancel(request);
    }
  }

  public final void loadApkInfo() {

    mApkPath = mDataUri.getPath();

    // Signature hashing, MD5 and archive parsing touch the file, so they run on a cached pool
    // thread. UI work is handed back via postToMainHandler or the request callback.
    loadRunnable = new Runnable() {
      @Override public void run() {
        //check fragment status
        if (!SystemUtils.isFragmentAlive(ApkInstallFragment.this)) {
          return;
        }
        LogUtils.logInfo("后台获取APK相关信息");

        String installerJson = PrefsStore.getStringOrNull(NineAppsApplication.getAppContext(),
            "installer_config");
        if (!TextUtils.isEmpty(installerJson)) {
          Gson gson = new Gson();
          // Fills installerConfig before any verdict is shown, so the text overrides and the
          // thresholds in handleCheckResult can use it.
          installerConfig = gson.fromJson(installerJson, InstallerConfig.class);
        }

        String packageName = mApkInfo.packageName;
        String checkSignature = InstallerWhiteList.getInstance().getPackageSignature(mApkPath);
        mValidApk = InstallerWhiteList.getInstance().checkSignature(packageName, checkSignature);
        LogUtils.logInfo("packageName--" + packageName + ",sign--" + checkSignature);
        LogUtils.logInfo("mValidApk=" + mValidApk + ",mValidApk=" + mApkPath);
        // A whitelisted signature skips the server check entirely and shows code 0.
        if (mValidApk) {
          BaseApplication.postToMainHandler(new Runnable() {
            @Override public void run() {
              showResult(0);
            }
          });
        } else {
          // For the server check, the file's MD5, its archive version code and its byte size are
          // sent as strings together with the signature.
          String checkMD5 = Hashes.md5OfFile(mApkPath);
          int checkVersionCode =
              PackageUtils.getArchiveVersionCode(mContext, mApkPath);
          long fileSize = FileUtils2.getFileSize(mApkPath);
          String checkApkSize = String.valueOf(fileSize);
          requestApkCheck(packageName, String.valueOf(checkVersionCode), checkSignature, checkMD5,
              checkApkSize);
        }
      }
    };
    ThreadPools.cachedThreadPool.execute(loadRunnable);
  }

  public final void requestApkCheck(String packageName, String versionCode, String signature,
      String md5, String checkApkSize) {
    LogUtils.logInfo("APK监测接口" + "APK监测接口\n" +
        "checkPackageName=" + packageName + "\n" +
        "checkVersionCode=" + versionCode + "\n" +
        "checkSignature=" + signature + "\n" +
        "checkMD5=" + md5 + "\n" +
        "checkApkSize=" + checkApkSize + "\n");
    // The response comes back through onResponseSuccess or onResponseFailure as an
    // InstallerCheckRequest; unlike the recommend call, it is not bound to a canceller.
    InstallerCheckRequest.create(packageName, versionCode, signature, md5, checkApkSize, this)
        .send();
  }


    /**
     * May be reached twice, from the response callback and from the delayed scan-complete task. It
     * is synchronized, and it returns early once the view is visible, so the data is bound only
     * once. It also does nothing while there is no data or no view.
     */
    public final synchronized void showRecommendView() {if (getActivity() == null
            || mRecommendAppData == null
            || ListUtils.isListEmpty(mRecommendAppData.recommendApps)
            || mRecommendView == null) {
      return;
    }
    if (mRecommendView.getVisibility() == View.VISIBLE) {
      return;
    }
    mRecommendView.setRecommendData(mRecommendAppData, 103, null);
    mRecommendView.setVisibility(View.VISIBLE);
  }

  public final void bindScannerView() {
    // Fills the header from the parsed archive and starts the animation; showResult later stops
    // it.
    scannerView.setAppInfo(mApkInfo.appIcon, mApkInfo.appName);
    versionNameText.setText(mApkInfo.versionName);
    sizeText.setText(mApkInfo.getSize());
    scannerView.setListener(new ScannerAppView.OnScanCompleteListener() {
      @Override public void onScanComplete() {
        if (!SystemUtils.isFragmentAlive(ApkInstallFragment.this)) {
          return;
        }
        if (scanResultText != null) {
          scanResultText.setText(R.string.scanned_by_own);
        }
        // Recommendations appear 200 ms after the scan result text; if the data has not arrived
        // yet, showRecommendView returns and onResponseSuccess shows it later.
        BaseApplication.postToMainHandlerDelayed(new Runnable() {
          @Override public void run() {
            showRecommendView();
          }
        }, 200);
        scanDone = true;
      }
    });
    scannerView.playScanAnimation();
  }

  public final void showResult(int resultCode) {
    // This can be posted from the background thread after the page is gone, so it bails out
    // instead of touching views.
    if (!SystemUtils.isFragmentAlive(this) || !SystemUtils.isActivityAlive(mContext)) {
      LogUtils.logInfo("页面失效");
      return;
    }

    LogUtils.logInfo("mValidApk==" + mValidApk);
    // Stored before updateButtons because reportInstallAction reads checkResultCode to build its
    // track id.
    checkResultCode = resultCode;
    resultLayout.setVisibility(View.VISIBLE);
    updateButtons(resultCode);
    scannerView.stopScanAnimation();
    switch (resultCode) {
      // 0: valid apk, 8: check passed
      case 0:
      case 8:
        String title = getString(R.string.installer_normal_title);
        if (installerConfig != null && !TextUtils.isEmpty(installerConfig.installer_normal_title)) {
          title = installerConfig.installer_normal_title;
        }
        String content = getString(R.string.installer_normal_content);
        if (installerConfig != null
            && !TextUtils.isEmpty(installerConfig.installer_normal_content)) {
          content = installerConfig.installer_normal_content;
        }
        titleText.setText(title);
        contentText.setText(content);
        break;
      // 4: business, 5: below size threshold, 9: check request failed
      case 4:
      case 5:
      case 9:
        title = getString(R.string.installer_business_title);
        if (installerConfig != null
            && !TextUtils.isEmpty(installerConfig.installer_business_title)) {
          title = installerConfig.installer_business_title;
        }
        content = getString(R.string.installer_business_content);
        if (installerConfig != null
            && !TextUtils.isEmpty(installerConfig.installer_business_content)) {
          content = installerConfig.installer_business_content;
        }
        titleText.setText(title);
        contentText.setText(content);
        break;
      // harmful
      case 2:
        title = getString(R.string.installer_malware_title);
        if (installerConfig != null
            && !TextUtils.isEmpty(installerConfig.installer_malware_title)) {
          title = installerConfig.installer_malware_title;
        }
        content = getString(R.string.installer_malware_content);
        if (installerConfig != null
            && !TextUtils.isEmpty(installerConfig.installer_malware_content)) {
          content = installerConfig.installer_malware_content;
        }
        titleText.setText(title);
        contentText.setText(content);
        break;

      // not included
      case 10:
        title = getString(R.string.installer_not_include_title);
        if (installerConfig != null
            && !TextUtils.isEmpty(installerConfig.installer_not_include_title)) {
          title = installerConfig.installer_not_include_title;
        }
        content = getString(R.string.installer_not_include_content);
        if (installerConfig != null
            && !TextUtils.isEmpty(installerConfig.installer_not_include_content)) {
          content = installerConfig.installer_not_include_content;
        }
        titleText.setText(title);
        contentText.setText(content);
        break;

      // newer version available
      case 7:
        title = getString(R.string.installer_update_title);
        if (installerConfig != null
            && !TextUtils.isEmpty(installerConfig.installer_update_title)) {
          title = installerConfig.installer_update_title;
        }
        content = getString(R.string.installer_update_content);
        if (installerConfig != null
            && !TextUtils.isEmpty(installerConfig.installer_update_content)) {
          content = installerConfig.installer_update_content;
        }
        titleText.setText(title);
        contentText.setText(content);
        break;

    }
  }

  public final void updateButtons(int status) {
    // Uses the server's app details when a check result exists; for a whitelisted file checkResult
    // is still null, so appDetails may be null at the first bindAppDetails call below.
    if (checkResult != null) {
      appDetails = checkResult.getAppDetails();
    }

    if (mValidApk) {
      downloadButton.setVisibility(View.GONE);
      installerButton.setVisibility(View.VISIBLE);
      installerButton.bindAppDetails(appDetails, mDataUri.getPath());
      hintText.setVisibility(View.VISIBLE);
      titleText.setVisibility(View.GONE);
      contentText.setVisibility(View.GONE);
      actionButton.setText(mContext.getResources().getString(R.string.find_more_in_own));
    } else {
      downloadButton.setVisibility(View.VISIBLE);
      reportInstallAction();
      downloadButton.setButtonText(mContext.getResources().getString(R.string.install_via_9apps),
              mContext.getResources().getDimension(R.dimen.res_textsize_16));
      installerButton.setVisibility(View.GONE);
      hintText.setVisibility(View.GONE);
      titleText.setVisibility(View.VISIBLE);
      contentText.setVisibility(View.VISIBLE);
      actionButton.setText(R.string.still_install);
    }

    switch (status) {
      case 0:
      case 8:

        // For codes 0 and 8 without server details, minimal details are built from the parsed
        // archive so the installer button has a package name and a title.
        if (appDetails == null) {
          appDetails = new AppDetails();
          appDetails.setPackageName(mApkInfo.packageName);
          appDetails.setTitle(mApkInfo.appName);
        }
        installerButton.bindAppDetails(appDetails, mDataUri.getPath());
        break;

      case 9:
      case 10:

        // Codes 9 and 10 override the layout chosen above: the installer button replaces the
        // download button and gets the status, the archive info and the possibly null check
        // result.
        downloadButton.setVisibility(View.GONE);
        installerButton.setVisibility(View.VISIBLE);
        installerButton.setInstallerInfo(status, mApkInfo, checkResult);
        break;
      case 7:
        downloadButton.setButtonText(mContext.getResources().getString(R.string.install_newest_release_via_9apps),
                mContext.getResources().getDimension(R.dimen.res_textsize_16));
        break;
    }
  }

  public final void handleCheckResult(Object object) {
    if (object == null) {
      return;
    }
    // The order of the checks sets their priority. Example: an included, harmless 3 MB file with
    // no config gives checkBusiness false and limit 5242880; 3145728 is below the limit, so the
    // result is code 5.
    checkResult = (InstallerCheckResult) object;

    LogUtils.logInfo("APK监测结果" + checkResult.toString());

    boolean checkBusiness =
        installerConfig == null ? false : installerConfig.checkBusiness();

    // Without a config the threshold is 5242880 bytes, 5 × 1024 × 1024.
    int maxFileSize =
        installerConfig == null ? 5242880 : installerConfig.getMaxFileSize();

    long length = 0;
    File apk = new File(mApkPath);
    // A file that has vanished counts as length 0, so it falls below any positive threshold and
    // yields code 5, unless an earlier check matched.
    if (apk.exists()) {
      length = apk.length();
    }
    if (!checkResult.isIncluded()) {
      LogUtils.logInfo("验证结果：未收录," + checkResult.isIncluded);
      showResult(10);
    } else if (checkResult.isHarmful()) {
      LogUtils.logInfo("验证结果：恶意软件");
      showResult(2);
    } else if (checkBusiness && checkResult.isBusiness()) {
      LogUtils.logInfo("验证结果：商务软件且开关开启");
      showResult(4);
    } else if (length < maxFileSize) {
      LogUtils.logInfo("验证结果：size小于阀值");
      showResult(5);
    } else if (checkResult.canUpdate()) {
      LogUtils.logInfo("验证结果：有可更新的版本");
      showResult(7);
    } else {
      LogUtils.logInfo("验证结果：通过！！");
      // Only a file passing every check becomes valid here, which makes updateButtons choose the
      // install-button layout for code 8.
      mValidApk = true;
      showResult(8);
    }
  }

  //安装、打开
  @Override public void onClick(View v) {
    Map<String, String> params = new HashMap<>();
    params.put("installer_ver", mApkInfo.versionName);
    switch (v.getId()) {
      case R.id.btn_download_great_version_failure:
        // Codes 0 and 8 open the main activity. Code 10 and every other code install the file
        // directly, differing only in the tracked action: 1 for code 10, 0 otherwise.
        if (checkResultCode == 0 || checkResultCode == 8) {
          startActivity(new Intent(mContext, MainActivity.class));
          StatisticsManager.getInstance()
              .trackEvent("10001", "83_0_4_0_{action}".replace("{action}", "0"),
                  mApkInfo.packageName, params);
        } else if (checkResultCode == 10) {
          StatisticsManager.getInstance()
              .trackEvent("10010", "83_0_3_0_{action}".replace("{action}", "1"),
                  mApkInfo.packageName, params);
          String downloadPath = mDataUri.getPath();
          AppInstallHelper.installFileForTask(mContext, new File(downloadPath), null);
          AppInstallHelper.trackInstallPackage("");
        } else {
          StatisticsManager.getInstance()
              .trackEvent("10010", "83_0_3_0_{action}".replace("{action}", "0"),
                  mApkInfo.packageName, params);
          String downloadPath = mDataUri.getPath();
          AppInstallHelper.installFileForTask(mContext, new File(downloadPath), null);
          AppInstallHelper.trackInstallPackage("");
        }
        break;

    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    LogUtils.logInfo("onDestroy remove Runnable");
    if (loadRunnable != null) {
      // Asks WorkerThread to drop the pending load task; the runnable also checks fragment
      // liveness itself before doing any work.
      WorkerThread.removeTask(loadRunnable);
    }
  }

  /**
   * Builds the track id for the download button from the current code: 5→0, 2→1, 4 with the
   * business switch on→2, 7→3. For example, code 2 yields "83_0_1_0_1". Other codes leave the
   * "{action}" placeholder in place.
   */
  public final void reportInstallAction() {
    boolean checkBusiness =
        installerConfig == null ? false : installerConfig.checkBusiness();

    int status = checkResultCode;

    String trackId = "83_0_1_0_{action}";

    if (status == 5) {
      trackId = trackId.replace("{action}", "0");
    } else if (status == 2) {
      trackId = trackId.replace("{action}", "1");
    } else if ((status == 4) && checkBusiness) {
      // 商业版
      trackId = trackId.replace("{action}", "2");
    } else if (status == 7) {
      trackId = trackId.replace("{action}", "3");
    }
    downloadButton.bindApp(appDetails, trackId, null);
  }
}
