/*
 * Parses one cgroup line into its three fields. It writes them to a parcel in the same order the
 * Parcel constructor reads them back.
 */
package com.mobile.indiapp.common.process;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of a /proc/[pid]/cgroup file: "hierarchy-id:subsystems:group".
 */
public final class ControlGroup implements Parcelable {
    /** The hierarchy id. */
    public final int id;
    /** The comma-separated subsystems bound to the hierarchy. */
    public final String subsystems;
    /** The control group the process belongs to in the hierarchy. */
    public final String group;

    public ControlGroup(String line) throws NumberFormatException, IndexOutOfBoundsException {
        // The limit of 3 keeps any further colons inside group, so "4:cpu,cpuacct:/a:b" gives id
        // 4, subsystems "cpu,cpuacct" and group "/a:b". A line "0::/" gives empty subsystems. A
        // line with fewer than two colons throws IndexOutOfBoundsException, and a non-numeric id
        // throws NumberFormatException.
        String[] fields = line.split(":", 3);
        id = Integer.parseInt(fields[0]);
        subsystems = fields[1];
        group = fields[2];
    }

    public ControlGroup(Parcel in) {
        id = in.readInt();
        subsystems = in.readString();
        group = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(subsystems);
        dest.writeString(group);
    }

    public static final Parcelable.Creator<ControlGroup> CREATOR = new Parcelable.Creator<ControlGroup>() {
        @Override
        public ControlGroup createFromParcel(Parcel source) {
            return new ControlGroup(source);
        }

        @Override
        public ControlGroup[] newArray(int size) {
            return new ControlGroup[size];
        }
    };
}
