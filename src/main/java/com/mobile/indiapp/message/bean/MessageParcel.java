/*
 * Carries a message's id and type across a Parcel as two ints. CREATOR and the Parcel constructor
 * rebuild the object on the receiving side.
 */
package com.mobile.indiapp.message.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageParcel implements Parcelable {

    public int id;
    public int type;

    public MessageParcel(int id, int type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, then type. The Parcel constructor must read in exactly this
        // order, or the two values swap.
        dest.writeInt(id);
        dest.writeInt(type);
    }

    public static final Creator<MessageParcel> CREATOR = new Creator<MessageParcel>() {
        @Override
        public MessageParcel createFromParcel(Parcel in) {
            return new MessageParcel(in);
        }

        @Override
        public MessageParcel[] newArray(int size) {
            return new MessageParcel[size];
        }
    };

    public MessageParcel(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
    }

}
