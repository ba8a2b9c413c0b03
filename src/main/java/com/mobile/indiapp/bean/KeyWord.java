package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A search keyword (hot word or hint) shown in the search box: what it searches for or opens
 * (jumpType 0 a search, else the special page of specialUrl), its picture and its weight (999 pinned).
 */
public class KeyWord implements Parcelable {

    public String word;
    public int jumpType;
    public String specialUrl;
    public String pictureUrl;
    public int weight;

    public KeyWord() {
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getSpecialUrl() {
        return specialUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getWeight() {
        return weight;
    }

    public KeyWord(Parcel in) {
        word = in.readString();
        jumpType = in.readInt();
        specialUrl = in.readString();
        pictureUrl = in.readString();
        weight = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(word);
        dest.writeInt(jumpType);
        dest.writeString(specialUrl);
        dest.writeString(pictureUrl);
        dest.writeInt(weight);
    }

    public static final Creator<KeyWord> CREATOR = new Creator<KeyWord>() {
        @Override
        public KeyWord createFromParcel(Parcel in) {
            return new KeyWord(in);
        }

        @Override
        public KeyWord[] newArray(int size) {
            return new KeyWord[size];
        }
    };
}
