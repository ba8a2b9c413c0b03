package push;

import android.text.TextUtils;

import app.net.RequestBuilder;
import app.net.host.HostUrls;
import app.network.api.PushTopicApi;
import app.util2.LogUtils;
import app.util2.PrefsStore;

import com.prinerel.http.model.PushResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the push token cached by NineAppsPushService ("push_token_cache") to the store's topic
 * service; once the server has taken it, it becomes the uploaded "push_token".
 */
public class PushTokenUploader {

    public static void uploadPushToken() {
        final String token = PrefsStore.getStringFromNamedPrefs(PrefsStore.pushDataPrefsName, "push_token_cache", "");
        if (TextUtils.isEmpty(token)) {
            return;
        }
        new RequestBuilder(HostUrls.getApiBaseUrl()).create(PushTopicApi.class)
                .subscribeFcmTopic(token, "fcm").enqueue(new Callback<PushResult>() {
                    @Override
                    public void onResponse(Call<PushResult> call, Response<PushResult> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            PrefsStore.putStringInNamedPrefs(PrefsStore.pushDataPrefsName, "push_token", token);
                        }
                    }

                    @Override
                    public void onFailure(Call<PushResult> call, Throwable t) {
                        LogUtils.logError("PushTokenUploader", "upload failed: " + t);
                    }
                });
    }
}
