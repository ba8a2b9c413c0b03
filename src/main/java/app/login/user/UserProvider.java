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

    public UserEntity userEntity;
    public UserBasicInfo basicInfo;

    @Deprecated
    @Override
    public UserEntity getUserEntity() {
        // Built once from getBasicInfo and then cached, so it shares that method's snapshot and is
        // never refreshed.
        if (userEntity ==null) {
            UserBasicInfo info = getBasicInfo();
            userEntity = new UserEntity();
            userEntity.setAvatar(info.getAvatarUrl());
            userEntity.setNickname(info.getNickName());
            userEntity.setUid(info.getUid());
        }
        return userEntity;
    }

    public UserBasicInfo getBasicInfo() {
        // The first call caches its result, even an empty object when no user is signed in. Later
        // logins do not update it, while isLoggedIn checks UserMgr on every call.
        if (basicInfo == null) {
            basicInfo = new UserBasicInfo();
            GameCenterUser user = UserMgr.getInstance().getGameCenterUser();
            if (user != null) {
                basicInfo.setAvatarUrl(user.getAvatarUrl());
                basicInfo.setNickName(user.getNickName());
                basicInfo.setUid(user.getUid());
            }
        }

        return basicInfo;
    }
}
