/*
 * Base for login callbacks whose methods do nothing by default, so a subclass overrides only the
 * results it handles.
 */
package app.login2;

import com.belsanex.login.model.GameCenterUser;

public abstract class LoginResultListener {
    public void onGameCenterLogin(int resultType, boolean isAutoLogin, GameCenterUser gameCenterUser) {
    }

    public void onLoginResult(int resultType, boolean isAutoLogin, int loginType, String account) {
    }
}
