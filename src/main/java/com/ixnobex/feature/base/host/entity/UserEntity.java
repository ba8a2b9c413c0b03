/*
 * Carries a user's id, avatar and nickname in public fields; setters write all three, but only the
 * id has a getter.
 */
package com.ixnobex.feature.base.host.entity;

/**
 * The signed-in user: id, avatar and nickname.
 */
public class UserEntity {
    public String uid;
    public String avatar;
    public String nickname;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUid() {
        return uid;
    }
}
