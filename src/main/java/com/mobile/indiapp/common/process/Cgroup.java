package com.mobile.indiapp.common.process;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;

/**
 * An object representing a /proc/[pid]/cgroup file.
 */
public final class Cgroup extends ProcFile {
    /** All the parsed lines of the cgroup file. */
    public final ArrayList<ControlGroup> groups;

    /**
     * Scrapes the given file for cgroup info.
     * @param file the pathname to the file.
     * @throws IOException
     */
    public Cgroup(String file) throws IOException {
        super(file);
        String[] groups = content.split("\n");
        this.groups = new ArrayList<>();
        for (String line : groups) {
            try {
                this.groups.add(new ControlGroup(line));
            } catch (Exception e) { /* Ignored */ }
        }
    }

    /**
     * Get all the cgroup info of the given process.
     * @param pid the PID of the process.
     * @return a Cgroup object.
     * @throws IOException
     */
    public static Cgroup get(int pid) throws IOException {
        return new Cgroup(String.format("/proc/%d/cgroup", pid));
    }

    /**
     * Get the control group for the specified subsystem.
     * @param subsystem the subsystem of control group.
     * @return the matched ControlGroup object, or null if not found.
     */
    public ControlGroup getGroup(String subsystem) {
        for (ControlGroup cg : groups) {
            for (String s : cg.subsystems.split(",")) {
                if (s.equals(subsystem))
                    return cg;
            }
        }
        return null;
    }

    public static final Parcelable.Creator<Cgroup> CREATOR =
            new Parcelable.Creator<Cgroup>() {
                @Override
                public Cgroup createFromParcel(Parcel p) {
                    return new Cgroup(p);
                }

                @Override
                public Cgroup[] newArray(int size) {
                    return new Cgroup[size];
                }
            };

    public Cgroup(Parcel in) {
        super(in);
        groups = in.createTypedArrayList(ControlGroup.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeTypedList(groups);
    }
}
