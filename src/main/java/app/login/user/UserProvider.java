/*
 * Answers login-state and profile questions for the host from the current UserMgr user. isLoggedIn
 * asks UserMgr on each call. getBasicInfo and getUserEntity copy the user's avatar, nickname and
 * uid into host entities and keep them in the public fields.
 */
package app.login.user;

import app.feature.base.host.user.UserInfoProvider;

import com.belsanex.login.model.GameCenterUser;
import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.feature.base.host.entity.UserEntity;

import login.session.UserMgr;

public class UserProvider implements UserInfoProvider {

    @Override
    public boolean isLoggedIn() {
        return UserMgr.getInstance().getGameCenterUser() !=null;
    }

    /**
     * Nothing in this class clears these caches, so once filled they keep returning the same data
     * even if UserMgr later reports another user or none.
     */
    public UserEntity userEntity;
    public UserBasicInfo basicInfo;

    @Deprecated
    @Override
    public UserEntity getUserEntity() {
        if (userEntity ==null) {
            UserBasicInfo info = getBasicInfo();
            UserEntity entity = new UserEntity();
            entity.setAvatar(info.getAvatarUrl());
            entity.setNickname(info.getNickName());
            entity.setUid(info.getUid());
            // basicInfo is only set once getBasicInfo has seen a signed-in user, so the entity is
            // cached only then; otherwise a new entity is built on every call.
            if (basicInfo != null) {
                userEntity = entity;
            }
            return entity;
        }
        return userEntity;
    }

    public UserBasicInfo getBasicInfo() {
        // The first call made while a user is signed in caches its result; with no user an empty
        // object is returned and not cached, while isLoggedIn checks UserMgr on every call.
        if (basicInfo == null) {
            UserBasicInfo info = new UserBasicInfo();
            GameCenterUser user = UserMgr.getInstance().getGameCenterUser();
            if (user != null) {
                info.setAvatarUrl(user.getAvatarUrl());
                info.setNickName(user.getNickName());
                info.setUid(user.getUid());
                basicInfo = info;
            }
            return info;
        }

        return basicInfo;
    }
}
