/*
 * Zips the app's log directory and posts the archive, with app and device details, as a multipart
 * form to the API host's upload endpoint. uploadLogs supplies the directory and URL to uploadFile,
 * which zips synchronously on the caller's thread and then sends the request asynchronously. The
 * archive is deleted once the call fails or gets a response.
 */
package app.debug;

import android.os.Build;

import app.util2.ToastUtils;
import app.sdk.setup.ActivationHelper;
import app.sdk.setup.LogInitializer;
import app.storage.prefs.LogUtils;
import app.storage.prefs.SystemInfo;
import app.util2.FileUtils2;
import app.net.host.HostConfig;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogUploader {
    public static void uploadLogs() {
        StringBuilder dirPath;
        // The trailing separator matters because uploadFile appends the zip name straight onto
        // this path.
        dirPath = new StringBuilder().append(LogInitializer.logDir).append(File.separator);
        uploadFile(dirPath.toString(), HostConfig.getApiHost() + "/upload", null);
    }

    public static void uploadFile(String logDir, String url, Callback callback) {
        String zip;
        File log = new File(logDir);
        // A missing log directory or a failed zip ends the upload silently, with no toast and no
        // callback.
        if (!log.exists()) {
            return;
        }
        // Archive name is appstore_<versionCode>_<current millis>.zip, for example
        // appstore_120_<millis>.zip for version code 120, so each export gets a time-stamped name.
        StringBuilder fileName = new StringBuilder().append("appstore_");
        fileName.append(SystemInfo.getVersionCode(NineAppsApplication.getContext()));
        fileName.append("_");
        fileName.append(System.currentTimeMillis());
        fileName.append(".zip");
        String file = fileName.toString();
        StringBuilder path = new StringBuilder(logDir);
        path.append(file);

        if (!FileUtils2.zipFile(log.getAbsolutePath(), path.toString())) {
            return;
        }
        zip = path.toString();
        File zipFile = new File(zip);
        OkHttpClient client = new OkHttpClient();

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The form sends the zip under "file" with its generated name, plus package name, version
        // name, device id and device model as text fields.
        builder.addFormDataPart("file", file, RequestBody.create(MediaType.parse("application/zip"), zipFile));
        builder.addFormDataPart("pkgname", SystemInfo.getPackageName(NineAppsApplication.getContext()));
        builder.addFormDataPart("version", SystemInfo.getVersionName(NineAppsApplication.getContext()));
        builder.addFormDataPart("did", ActivationHelper.getActivationService().getDeviceId());
        builder.addFormDataPart("remark", Build.MODEL);
        MultipartBody requestBody = builder.build();
        LogUtils.logDebug("uploadFile", "file ${file.exists()} namme ${getPackageName()} version ${getVersionCode()}");

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(requestBody);
        client.newCall(requestBuilder.build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.logDebug("uploadFile", "onFail");
                        ToastUtils.showToast("log upload fail");
                        // On failure shows a toast, deletes the archive, then forwards to the
                        // optional callback.
                        zipFile.delete();
                        if (callback != null) {
                            callback.onFailure(call, e);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Reading the body here consumes it, so a forwarded callback receives a
                        // response whose body has already been read.
                        LogUtils.logDebug("uploadFile", "code " + response.code() + " msg " + response.message() + " body " + (response.body().string()));
                        zipFile.delete();
                        if (callback != null) {
                            callback.onResponse(call, response);
                        }
                    }
                });


    }
}
