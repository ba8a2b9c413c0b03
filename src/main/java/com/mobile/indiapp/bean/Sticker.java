/*
 * Holds one sticker pack's descriptive fields and carries them between Android components as a
 * Parcelable. convertToSticker builds an instance from a download task record. isDownloaded asks
 * the download manager for a completed task under the sticker's key, and deletes that task when
 * its local file is gone. getPublishId supplies that key: the numeric publish id as a string, or
 * statPictureUrl when the id is 0. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order.
 */
package com.mobile.indiapp.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Formatter;

import app.download.manager.DownloadManager2;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.io.File;

public class Sticker implements Parcelable {

	public String urlTag; // url Tag 标签
	public int id; // 贴图 ID
	public String name; // 贴图名字
	public String pictureUrl;// 贴纸包图
	public String thumbPictureUrl;// 贴纸缩略图
	public String resSize;// 贴纸包大小
	public long categoryId;// 类别 id
	public String categoryName;// 类别名称
	public String email;
 	public String updateTime;//更新时间
	public long resourceId;
	public int stickerStatus=0;
	public String shareUrl;//分享路径
 	public String statPictureUrl;//publishId 为 0 时用作唯一 Key
	public String shareHomeUrl;//分享到主页面的路径
	public long publishId;
	
	public Sticker() {
	}

	/**
	 * Picture and thumbnail both take the task's icon URL. The byte count is formatted into a
	 * readable size string using the application context, so the context must be available when
	 * this runs.
	 */
	public static Sticker convertToSticker(DownloadTaskInfo download) {
		Sticker sticker = new Sticker();
		try {
			// A unique id that is not a number is swallowed here and leaves publishId at 0.
			// getPublishId then falls back to statPictureUrl, which this method never sets, so the
			// sticker's key is null.
			long ppid = Long.parseLong(download.getUniqueId());
			sticker.setPublishId(ppid);
		} catch (Exception e) {
		}
		sticker.setPictureUrl(download.getIconUrl());
		sticker.setThumbPictureUrl(download.getIconUrl());
		sticker.setName(download.getShowName());
		long filseSize = download.getFileSize();
		Context context = NineAppsApplication.getContext();
		sticker.setResSize(Formatter.formatFileSize(context, filseSize));
		sticker.setShareUrl(download.getStickerShareUrl());
		sticker.setShareHomeUrl(download.getStickerShareHomeUrl());
		sticker.setUpdateTime(download.getStickerUpdatetime());
		return sticker;
	}
	
	
	/**
	 * Returns true only when a completed task exists for the sticker's key and its local path is
	 * non-empty and exists on disk. A null sticker, no task, or an unfinished task all give false.
	 */
	public static boolean isDownloaded (Sticker sticker ) {
		if(null == sticker ) return false;
		DownloadTaskInfo info = DownloadManager2.getInstance().findTask(sticker.getPublishId());
		if(null != info && info.isCompleted()) {
			// 已完成但本地文件缺失时删除该任务
			if(TextUtils.isEmpty(info.getLocalPath())||!new File(info.getLocalPath()).exists()) {
				// This is a side effect of the check: a completed task whose file has vanished is
				// removed from the manager before false is returned.
				DownloadManager2.getInstance().deleteTaskById(sticker.getPublishId(), true);
				return false;
			}else
				return true;
		}else
			return false;
	}
	
	public long getCategoryId() {
		return categoryId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}


	/**
	 * For example, publishId 42 gives "42", and publishId 0 gives whatever statPictureUrl holds,
	 * possibly null.
	 */
	public String getPublishId() {
		if(0!=publishId)
			return String.valueOf(publishId);
		return 	statPictureUrl;

	}

	public String getResSize() {
		return resSize;
	}
	public String getShareHomeUrl() {
		return shareHomeUrl;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public String getStatPictureUrl() {
		return statPictureUrl;
	}
	public String getThumbPictureUrl() {
		return thumbPictureUrl;
	}
	public String getUpdateTime() {
		return updateTime;
	}

	public String getUrlTag() {
		return urlTag;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	public void setPublishId(long publishId) {
		this.publishId = publishId;
	}
	public void setResSize(String resSize) {
		this.resSize = resSize;
	}
	public void setShareHomeUrl(String shareHomeUrl) {
		this.shareHomeUrl = shareHomeUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setThumbPictureUrl(String thumbPictureUrl) {
		this.thumbPictureUrl = thumbPictureUrl;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public void setUrlTag(String urlTag) {
		this.urlTag = urlTag;
	}
	
	
	
	public static final Parcelable.Creator<Sticker> CREATOR = new Parcelable.Creator<Sticker>() {  
        public Sticker createFromParcel(Parcel in) {  
            return new Sticker(in);  
        }
		public Sticker[] newArray(int size) {  
            return new Sticker[size];  
        }  
    };  
 
    
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The order here is the wire format. The Parcel constructor reads field by field in exactly
	 * this sequence, so a new field must be added at the same position in both, or later values
	 * shift into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(urlTag);
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(pictureUrl);
 		dest.writeString(thumbPictureUrl);
		dest.writeString(resSize);
		dest.writeLong(categoryId);
		dest.writeString(categoryName);
		dest.writeString(email);
		dest.writeInt(stickerStatus);
		dest.writeString(updateTime);
		dest.writeString(shareUrl);
		dest.writeLong(resourceId);
		dest.writeString(shareHomeUrl);
		dest.writeString(statPictureUrl);
		dest.writeLong(publishId);
	}
	
 	/**
 	 * Mirrors writeToParcel. Each read consumes the next value of the type written there.
 	 */
 	public Sticker(Parcel in) {  
        urlTag=in.readString();
        id=in.readInt();
        name=in.readString();
        pictureUrl=in.readString();
        thumbPictureUrl=in.readString();
        resSize=in.readString();
        categoryId=in.readLong();
        categoryName=in.readString();
        email=in.readString();
        stickerStatus = in.readInt();
        updateTime=in.readString();
        shareUrl=in.readString();
        resourceId=in.readLong();  
        shareHomeUrl = in.readString();
        statPictureUrl = in.readString();
        publishId = in.readLong();
	}
	
}
