package com.mobile.indiapp.biz.album.bean;

import android.content.Context;

import com.belsanex.login.model.GameCenterUser;
import com.google.gson.Gson;
import com.mobile.indiapp.common.NineAppsApplication;

/**
 * The signed-in user: the userInfo object of the login answers with the session id beside it,
 * stored as JSON by UserProfileStore.
 */
public class UserProfile {

    public String uid;
    public String sessionId;
    public String nickname;
    public String avatarUrl;
    /** Likes, views and comments of all the user's albums, as the album server counts them. */
    public int likeNum;
    public int viewNum;
    public int commentNum;

    public UserProfile() {
    }

    /** The album side's profile of a game-center sign-in: its token is the album session id. */
    public UserProfile(GameCenterUser user) {
        this.uid = user.getUid();
        this.sessionId = user.getToken();
        this.nickname = user.getNickName();
        this.avatarUrl = user.getAvatarUrl();
    }

    /**
     * Keeps the time of the last sign-in next to the stored profile.
     */
    public static void updateUserLoginTime(long time) {
        Context context = NineAppsApplication.getContext();
        if (context != null) {
            context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putLong("user_login_time", time).apply();
        }
    }

    public String getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getViewNum() {
        return viewNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
