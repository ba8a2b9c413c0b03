package com.mobile.indiapp.cleaner.floatball.bean;

import android.graphics.drawable.Drawable;

/**
 * One running app shown by the float ball: package, label, icon and memory in bytes.
 */
public class TaskInfo {
    public String packname;
    public String name;
    public Drawable icon;
    public long memsize;
    public boolean userTask;

    public void setPackname(String packname) {
        this.packname = packname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setMemsize(long memsize) {
        this.memsize = memsize;
    }

    public void setUserTask(boolean userTask) {
        this.userTask = userTask;
    }
}
