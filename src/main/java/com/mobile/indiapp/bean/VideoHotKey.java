/*
 * Carries a single video hot-search title and passes it between Android components as a Parcelable
 * that writes and reads only that string.
 */
package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频热门搜索词 bean 类
 */


public class VideoHotKey implements Parcelable {
	
	public String title;// 标题
	
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public VideoHotKey()
	{
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
	}
	
	public static final Parcelable.Creator<VideoHotKey> CREATOR = new Parcelable.Creator<VideoHotKey>() {  
        public VideoHotKey createFromParcel(Parcel in) {  
            return new VideoHotKey(in);  
        }
		public VideoHotKey[] newArray(int size) {  
            return new VideoHotKey[size];  
        }  
    };  
	 
	    
 	/**
 	 * Reads back the one string that writeToParcel wrote, so title is the only state restored.
 	 */
 	public VideoHotKey(Parcel in) {  
        title = in.readString();
	}
	
}
