package com.mobile.indiapp.biz.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album of apps as the album server lists it (id, title, desc, icon and counters), or a local
 * draft of one (isDraft, draftId).
 */
public class AppAlbum implements Parcelable {

    public static final Creator<AppAlbum> CREATOR = new Creator<AppAlbum>() {
        @Override
        public AppAlbum createFromParcel(Parcel source) {
            return new AppAlbum(source);
        }

        @Override
        public AppAlbum[] newArray(int size) {
            return new AppAlbum[size];
        }
    };

    public int id;
    public String title;
    @com.google.gson.annotations.SerializedName(value = "desc", alternate = {"description"})
    public String description;
    public String iconUrl;
    public int appNum;
    public int likeNum;
    public int viewNum;
    public int commentNum;
    public boolean isDraft;
    public long draftId;

    public AppAlbum() {
    }

    protected AppAlbum(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        appNum = in.readInt();
        likeNum = in.readInt();
        viewNum = in.readInt();
        commentNum = in.readInt();
        isDraft = in.readByte() != 0;
        draftId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Takes over what the server says of the same album after an edit. */
    public void replace(AppAlbum album) {
        title = album.title;
        description = album.description;
        iconUrl = album.iconUrl;
        appNum = album.appNum;
        likeNum = album.likeNum;
        viewNum = album.viewNum;
        commentNum = album.commentNum;
    }

    /** The same album: a draft by its draft id, a published album by its id (My albums swaps in an edited one). */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppAlbum)) {
            return false;
        }
        AppAlbum other = (AppAlbum) o;
        return isDraft == other.isDraft && (isDraft ? draftId == other.draftId : id == other.id);
    }

    @Override
    public int hashCode() {
        return isDraft ? Long.hashCode(draftId) : id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeInt(appNum);
        dest.writeInt(likeNum);
        dest.writeInt(viewNum);
        dest.writeInt(commentNum);
        dest.writeByte((byte) (isDraft ? 1 : 0));
        dest.writeLong(draftId);
    }
}
