/*
 * Holds the current signed-in user as one shared instance and keeps the stored copy in step with
 * it. Setting a user saves it, and setting null clears storage, so the memory and the store change
 * together. The listener methods forward to ThirdLoginManager, whose list AccountNet notifies.
 */
package login.session;

import app.common.base.core.utils.thread.TaskExecutor;
import app.login2.LoginResultListener;
import app.crypto.util.GaloLog;
import app.thirdlogin.ThirdLoginManager;
import app.gamecenter.login.storage.UserStorage;
import com.belsanex.login.base.RunTime;
import com.belsanex.login.model.GameCenterUser;

/**
 * 用户信息管理类
 * {@link GameCenterUser}
 */
public class UserMgr {

    /**
     * Volatile, because loadUserAsync writes it from a background thread while the synchronized
     * getter reads it.
     */
    public volatile GameCenterUser user;

    public static UserMgr getInstance() {
        return InstanceHolder.getInstance();
    }

    public synchronized GameCenterUser getGameCenterUser() {
        return user;
    }

    public void loadUserAsync() {
        TaskExecutor.runInBackground(() -> {
            // Overwrites whatever user is set when the load finishes, and does not go through
            // setGameCenterUser, so nothing is saved again.
            user = UserStorage.load();
        });
    }

    public void notifyUserChanged() {
        ThirdLoginManager.getInstance().resetReporter();
    }

    public synchronized void setGameCenterUser(GameCenterUser user) {
        this.user = user;
        // A non-null user is persisted and null clears storage, as logout and a rejected token
        // rely on.
        if (user != null) {
            this.user.setPhone(user.getPhone());
            UserStorage.save(user);
        } else {
            UserStorage.clear();
        }

        if (RunTime.debug) {
            // The user holds the token, so only whether a user is set gets logged.
            GaloLog.warn("UserMgr", "setGameCenterUser -->" + (this.user != null ? "user" : "null"));
        }
    }

    public void addListener(LoginResultListener loginResultListener) {
        // Registers with the list AccountNet reads when reporting login and bind results.
        ThirdLoginManager.getInstance().addListener(loginResultListener);
    }

    public void removeListener(LoginResultListener loginResultListener) {
        ThirdLoginManager.getInstance().removeListener(loginResultListener);
    }

    public static class InstanceHolder {

        public static UserMgr instance = new UserMgr();

        public static UserMgr getInstance() {
            return instance;
        }
    }
}
