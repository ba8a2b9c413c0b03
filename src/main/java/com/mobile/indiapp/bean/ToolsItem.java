package com.mobile.indiapp.bean;

/**
 * An entry of the Tools tab: its icon and name.
 */
public class ToolsItem {

    public int itemIconResId;
    public String itemName;
}
