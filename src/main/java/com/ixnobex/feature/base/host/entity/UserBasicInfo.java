/*
 * Plain holder of a user's id, nickname and avatar url, set and read through accessors with no
 * checks; each stays null until its setter is called.
 */
package com.ixnobex.feature.base.host.entity;

/**
 * Id, nickname and avatar of the signed-in user.
 */
public class UserBasicInfo {

    private String uid;
    private String nickName;
    private String avatarUrl;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
