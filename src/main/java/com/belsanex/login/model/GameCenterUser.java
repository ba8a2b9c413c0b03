package com.belsanex.login.model;

/**
 * The signed-in game-center account: the "user" object of the account server's login, bind-phone
 * and third-party login answers. rawInfo keeps the whole answer as it came.
 */
public class GameCenterUser {

    public String uid;
    public String nickName;
    public String avatarUrl;
    public String token;
    public String phone;
    public boolean phoneBind;
    public String rawInfo;

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** A user counts as bound once the server has given a phone number for it. */
    public boolean isPhoneBind() {
        return phoneBind || (phone != null && phone.length() > 0);
    }

    public void setRawInfo(String rawInfo) {
        this.rawInfo = rawInfo;
    }
}
