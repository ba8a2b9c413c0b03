/*
 * Bundles the resource ids for a result screen (a drawable, a description, a sub-description and a
 * button label) together with a flag for showing the retry button, and passes them between
 * components as a Parcelable.
 */
package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gamefun.apk2v.R;

public class ResultResource implements Parcelable {

    public int mDrawableId;
    public int mSubDesId;
    public int mDesId;
    public int mBtnId;
    /**
     * Defaults to true. Only the boolean constructor overload or the setter turns it off.
     */
    public boolean showRetryBtn = true;

    /**
     * The arguments come in the order drawable, description, sub-description, while the Parcel
     * stores the sub-description before the description.
     */
    public ResultResource(int drawableId, int desId, int subDesId) {
        this.mDrawableId = drawableId;
        this.mSubDesId = subDesId;
        this.mDesId = desId;
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public int getSubDesId() {
        return mSubDesId;
    }

    public int getDesId() {
        return mDesId;
    }

    public int getBtnId() {
        // A value of 0 means no button id was given, so the label falls back to
        // R.string.button_retry. For example, the three-argument constructor leaves mBtnId at 0.
        return mBtnId == 0 ? R.string.button_retry : mBtnId;
    }

    public void setBtnId(int mBtnId) {
        this.mBtnId = mBtnId;
    }

    public void setDesId(int mDesId) {
        this.mDesId = mDesId;
    }

    public void setDrawableId(int mDrawableId) {
        this.mDrawableId = mDrawableId;
    }

    public void setSubDesId(int mSubDesId) {
        this.mSubDesId = mSubDesId;
    }

    public boolean isShowRetryBtn() {
        return showRetryBtn;
    }

    public void setShowRetryBtn(boolean showRetryBtn) {
        this.showRetryBtn = showRetryBtn;
    }

    public ResultResource(int drawableId,int desId, int subDesId, boolean showRetryBtn) {
        this(drawableId,desId, subDesId);
        this.showRetryBtn = showRetryBtn;
    }

    /**
     * Sets a custom button label id while showRetryBtn keeps its default of true.
     */
    public ResultResource(int drawableId,int desId, int subDesId, int resultBtn) {
        this(drawableId, desId, subDesId);
        this.mBtnId = resultBtn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mDrawableId);
        dest.writeInt(this.mSubDesId);
        dest.writeInt(this.mDesId);
        dest.writeInt(this.mBtnId);
        // The flag is stored as one byte, and the Parcel constructor reads any non-zero byte as
        // true. The four ints before it must be read back in this same order.
        dest.writeByte((byte) (this.showRetryBtn ? 1 : 0));
    }

    public ResultResource(Parcel in) {
        this.mDrawableId = in.readInt();
        this.mSubDesId = in.readInt();
        this.mDesId = in.readInt();
        this.mBtnId = in.readInt();
        this.showRetryBtn = in.readByte() != 0;
    }

    public static final Creator<ResultResource> CREATOR = new Creator<ResultResource>() {
        @Override
        public ResultResource createFromParcel(Parcel source) {
            return new ResultResource(source);
        }

        @Override
        public ResultResource[] newArray(int size) {
            return new ResultResource[size];
        }
    };
}
