/*
 * Declares the contract of a login component: set up with a Context, attach and detach an
 * Activity, receive onActivityResult calls, add and remove a LoginResultListener, and release.
 */
package app.login2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface LoginHandler {
    /**
     * Not a compile-time constant, so it is computed when the interface initializes, which also
     * initializes LoginHandlerHolder; the value is always true.
     */
    public static final boolean initialized = computeInitialized();

    static boolean computeInitialized() {
        // 触发 LoginHandlerHolder 的类初始化
        LoginHandlerHolder holder = LoginHandlerHolder.INSTANCE;
        return true;
    }

    void bindActivity(Activity activity);

    void initialize(Context context, boolean flag);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();

    void removeResultListener(LoginResultListener loginResultListener);

    void setResultListener(LoginResultListener loginResultListener);

    void unbindActivity(Activity activity);

    final class LoginHandlerHolder {
        public static final LoginHandlerHolder INSTANCE = new LoginHandlerHolder();
    }
}
