package app.update.api;

import android.content.Context;

import com.ixnobex.feature.update.model.InstallRequest;

public interface Installer {
    void install(Context context, InstallRequest req);
    void addListener(InstallListener listener);

    /**
     * Both callbacks receive the Context; onSuccess the downloaded apk's path, onFailure a message
     * saying what failed.
     */
    interface InstallListener {
        void onSuccess(Context context, String path);
        void onFailure(Context context, String path);
    }
}
