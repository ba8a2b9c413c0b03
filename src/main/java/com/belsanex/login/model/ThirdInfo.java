/*
 * Carries one third-party login profile (id, name, email, profile, login type and raw info JSON)
 * as a Parcelable so it can travel inside an Intent or Bundle. The CREATOR rebuilds instances
 * through the Parcel constructor, which must read the fields in exactly the order writeToParcel
 * writes them.
 */
package com.belsanex.login.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdInfo implements Parcelable {
    /**
     * Required by the Parcelable contract; Android looks this static field up by name when
     * unmarshalling instances.
     */
    public static final Parcelable.Creator<ThirdInfo> CREATOR    = new Creator<ThirdInfo>() {
        @Override
        public ThirdInfo createFromParcel(Parcel source) {
            return new ThirdInfo(source);
        }

        @Override
        public ThirdInfo[] newArray(int size) {
            return new ThirdInfo[size];
        }
    };
    public  String loginType;
    public  String id;
    public  String name;
    public  String email;
    public  String profile;

    public  String info_json;


    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getInfo_json() {
        return info_json;
    }

    public  String  getLoginType() {
        return  loginType;
    }

    public String getName() {
        return name;
    }

    public String getProfile() {
        return profile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfo_json(String info_json) {
        this.info_json = info_json;
    }

    public  void    setLoginType(String type) {
        loginType = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, name, email, profile, loginType, info_json; the Parcel constructor
        // reads them back in this same order, so reordering or adding a field means changing both
        // places together.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(profile);
        dest.writeString(loginType);
        dest.writeString(info_json);
    }

    public ThirdInfo() {
    }
    public ThirdInfo(Parcel source) {
        this.id= source.readString();
        this.name = source.readString();
        this.email = source.readString();
        this.profile = source.readString();
        this.loginType = source.readString();
        this.info_json = source.readString();
    }
}
