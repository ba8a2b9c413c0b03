/*
 * Looks up an app's details by package name and, once they arrive, starts a proxy download and
 * logs download statistics tagged with a referrer. report stores the referrer, then sends an
 * AppDownloadRequest with this object as its callback. onResponseSuccess passes non-null details
 * to onDetailsLoaded, which starts the download and then calls reportDownload. The referrer is one
 * shared field on the singleton, so a later report call replaces it before earlier responses are
 * handled.
 */
package app.scan;

import android.text.TextUtils;

import app.net.BaseRequest;
import app.net.request.AppDownloadRequest;
import app.stat.report.DownloadStatReporter;
import app.stat2.StatisticsManager;
import app.update.GpProxyDownloader;

import com.mobile.indiapp.bean.AppDetails;

import java.util.HashMap;

public class StatReporter implements BaseRequest.Callback {

  /**
   * Referrer passed to the download start and to every statistics event; when it is empty,
   * reportDownload logs nothing.
   */
  public String referrer = "";
  public static StatReporter instance;

  /**
   * Creates the shared instance lazily; the second null check inside the lock stops two threads
   * that both saw null from each creating one.
   */
  public static StatReporter getInstance() {
    if (instance == null) {
      synchronized (StatReporter.class) {
        if (instance == null) {
          instance = new StatReporter();
        }
      }
    }

    return instance;
  }

  /**
   * The referrer is stored before sending because the response callback reads the field rather
   * than receiving the value.
   */
  public void report(String packageName, String referrer) {
    setReferrer(referrer);

    AppDownloadRequest request = AppDownloadRequest.create(packageName,
        this);
    request.send();
  }

  @Override
  public void onResponseSuccess(Object response, Object request, boolean isCache) {
    if (response == null) {
      return;
    }
    // Only responses to an AppDownloadRequest are cast to AppDetails; responses to other request
    // types are ignored.
    if (request instanceof AppDownloadRequest) {
      AppDetails appDetails = (AppDetails) response;
      if (appDetails != null) {
        onDetailsLoaded(appDetails);
      }
    }
  }

  @Override
  public void onResponseFailure(Exception exception, Object request) {
  }

  public final void reportDownload(AppDetails appDetails) {

    if (TextUtils.isEmpty(referrer)) return;

    HashMap<String, String> values = new HashMap<String, String>();

    // Gzip fields are added only when gzip info exists, while fileSize is always added. With gzip
    // info the map holds isGzip "1", saveSize and fileSize; without it, only fileSize.
    if (appDetails.getGzInfo() != null) {
      values.put("isGzip", "1");
      values.put("saveSize", String.valueOf(appDetails.getSaveSize()));
    }

    values.put("fileSize", String.valueOf(appDetails.getFileSize()));

    DownloadStatReporter.reportDownload("10003", referrer, appDetails);
    StatisticsManager.getInstance().logEvent("10003", null,
        appDetails.getPackageName(), referrer, values);
  }

  public final void onDetailsLoaded(AppDetails appDetails) {
    int startDownloadResult = GpProxyDownloader.getInstance()
        .startDefaultProxyDownload(appDetails, 0, "webViewDownload", referrer,
            "10003");
    reportDownload(appDetails);

    // onReady runs only when the proxy downloader returns 1, but statistics are reported whatever
    // the result.
    if (startDownloadResult == 1) {
      onReady();
    }
  }


  public final void setReferrer(String referrer) {
    this.referrer = referrer;
  }

  public final void onReady() {

  }
}
