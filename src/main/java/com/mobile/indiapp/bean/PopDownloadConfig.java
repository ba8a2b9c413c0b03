/*
 * Settings for the download alert: a type, toast text, a button count, head and middle sections
 * each with title, text and picture, and text and link for two buttons. Fields are read through
 * getters, and the Parcel constructor and writeToParcel mirror each other so the config can be
 * handed to the screen that shows the alert and rebuilt through CREATOR.
 */
package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The download alert: its kind (type), texts, pictures, its one or two buttons with the link each
 * opens, and the toast it may show instead.
 */
public class PopDownloadConfig implements Parcelable {

    public int type;
    public String toastText;
    /**
     * Nothing here ties the button2 fields to buttonNumber; both buttons' texts and links are
     * stored and parceled whatever its value.
     */
    public int buttonNumber;
    public String headTitle;
    public String headText;
    public String headImg;
    public String middleTitle;
    public String middleText;
    public String middleImg;
    public String button1Text;
    public String button2Text;
    public String button1Url;
    public String button2Url;

    public PopDownloadConfig() {
    }

    public int getType() {
        return type;
    }

    public String getToastText() {
        return toastText;
    }

    public int getButtonNumber() {
        return buttonNumber;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public String getHeadText() {
        return headText;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getMiddleTitle() {
        return middleTitle;
    }

    public String getMiddleText() {
        return middleText;
    }

    public String getMiddleImg() {
        return middleImg;
    }

    public String getButton1Text() {
        return button1Text;
    }

    public String getButton2Text() {
        return button2Text;
    }

    public String getButton1Url() {
        return button1Url;
    }

    public String getButton2Url() {
        return button2Url;
    }

    /**
     * Reads type, toastText, buttonNumber, the three head strings, the three middle strings, then
     * both button texts before both button links, exactly as writeToParcel writes; texts and links
     * are grouped, not paired per button, so keep that grouping on both sides.
     */
    public PopDownloadConfig(Parcel in) {
        type = in.readInt();
        toastText = in.readString();
        buttonNumber = in.readInt();
        headTitle = in.readString();
        headText = in.readString();
        headImg = in.readString();
        middleTitle = in.readString();
        middleText = in.readString();
        middleImg = in.readString();
        button1Text = in.readString();
        button2Text = in.readString();
        button1Url = in.readString();
        button2Url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(toastText);
        dest.writeInt(buttonNumber);
        dest.writeString(headTitle);
        dest.writeString(headText);
        dest.writeString(headImg);
        dest.writeString(middleTitle);
        dest.writeString(middleText);
        dest.writeString(middleImg);
        // Texts go before links here; reordering this block without the matching reads would load
        // a link into a text field.
        dest.writeString(button1Text);
        dest.writeString(button2Text);
        dest.writeString(button1Url);
        dest.writeString(button2Url);
    }

    public static final Creator<PopDownloadConfig> CREATOR = new Creator<PopDownloadConfig>() {
        @Override
        public PopDownloadConfig createFromParcel(Parcel in) {
            return new PopDownloadConfig(in);
        }

        @Override
        public PopDownloadConfig[] newArray(int size) {
            return new PopDownloadConfig[size];
        }
    };
}
