/*
 * Holds a message's schedule (start and end times, start and end hours, frequency), its position,
 * its per-surface show times and fail code, and its extras twice: as the raw extraData string and
 * as the keyed extraMap. Parcelling writes every field in a fixed order that the Parcel
 * constructor reads back one for one. compareTo lets a sorted list of messages put the earliest
 * start first.
 */
package com.mobile.indiapp.message.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * One pushed or pulled message (notification, lock screen card, splash...), as MessageParser reads
 * it from the message JSON and MessageDao stores it in the "message" table. The message's own
 * content (title, icon, protocol...) is the flat extra map, read through getExtraValue.
 */
public class MessageModel implements Parcelable, Comparable<MessageModel> {

    /**
     * The message types the managers show: an app, one app's update, all updates, a landing page.
     */
    public static final class Type {
        public static final int APP = 4;
        public static final int UPDATE_SOLO = 5;
        public static final int UPDATE_ALL = 6;
        public static final int LANDING = 13;
    }

    public int id;
    public int type;
    public int channel;
    public long startTime;
    public long endTime;
    public long updateTime;
    public String startHour;
    public String endHour;
    public int frequency;
    public int position;
    public long notifyShowTime;
    public long lockShowTime;
    public long splashShowTime;
    public int failCode;
    /**
     * extraData and extraMap are separate fields, and nothing here derives one from the other.
     * Setting one leaves the other as it was, and both travel in the parcel.
     */
    public String extraData;
    public Map<String, String> extraMap;

    public MessageModel() {
    }

    /** The extra value under key, or null when the message has no such value. */
    public String getExtraValue(String key) {
        // A null map and a missing key both give null, so a caller cannot tell the two apart.
        return extraMap == null ? null : extraMap.get(key);
    }

    /**
     * The dispatcher's queue order: the message whose show time began first goes first, then the
     * lower id.
     */
    @Override
    public int compareTo(MessageModel other) {
        // Long.compare avoids the overflow that subtracting two longs and casting to int could
        // cause. For example, start times 100 and 100 with ids 7 and 3 give a positive result, so
        // id 3 sorts first. A start of 50 against 100 is negative whatever the ids.
        int byStart = Long.compare(startTime, other.startTime);
        return byStart != 0 ? byStart : Integer.compare(id, other.id);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getNotifyShowTime() {
        return notifyShowTime;
    }

    public void setNotifyShowTime(long notifyShowTime) {
        this.notifyShowTime = notifyShowTime;
    }

    public long getLockShowTime() {
        return lockShowTime;
    }

    public void setLockShowTime(long lockShowTime) {
        this.lockShowTime = lockShowTime;
    }

    public long getSplashShowTime() {
        return splashShowTime;
    }

    public void setSplashShowTime(long splashShowTime) {
        this.splashShowTime = splashShowTime;
    }

    public int getFailCode() {
        return failCode;
    }

    public void setFailCode(int failCode) {
        this.failCode = failCode;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public Map<String, String> getExtraMap() {
        return extraMap;
    }

    /**
     * The map is stored as passed, not copied, so later changes to the caller's map show through
     * getExtraValue.
     */
    public void setExtraMap(Map<String, String> extraMap) {
        this.extraMap = extraMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: the Parcel constructor reads the same fields with the
        // same types in the same order. A field added here must be read at the same place there.
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(channel);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(updateTime);
        dest.writeString(startHour);
        dest.writeString(endHour);
        dest.writeInt(frequency);
        dest.writeInt(position);
        dest.writeLong(notifyShowTime);
        dest.writeLong(lockShowTime);
        dest.writeLong(splashShowTime);
        dest.writeInt(failCode);
        dest.writeString(extraData);
        dest.writeMap(extraMap);
    }

    public MessageModel(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        channel = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        updateTime = in.readLong();
        startHour = in.readString();
        endHour = in.readString();
        frequency = in.readInt();
        position = in.readInt();
        notifyShowTime = in.readLong();
        lockShowTime = in.readLong();
        splashShowTime = in.readLong();
        failCode = in.readInt();
        extraData = in.readString();
        // A fresh HashMap is needed because readMap fills the map it is handed instead of
        // returning one. As a result, an unparcelled message always has a non-null extraMap, even
        // if the sent one was null.
        extraMap = new HashMap<>();
        in.readMap(extraMap, String.class.getClassLoader());
    }

    public static final Creator<MessageModel> CREATOR = new Creator<MessageModel>() {
        @Override
        public MessageModel createFromParcel(Parcel in) {
            return new MessageModel(in);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };

    @Override
    public String toString() {
        // Only id, type and position are printed, so logged messages leave out their times and
        // extras.
        return "MessageModel{id=" + id + ", type=" + type + ", position=" + position + "}";
    }

    /** A message flagged "isActualTime" in its extra data is shown at once, without the usual checks. */
    public boolean isActualTime() {
        // An extra "isActualTime" of "1" gives true; "true", "01" or a missing key give false.
        return "1".equals(getExtraValue("isActualTime"));
    }
}
