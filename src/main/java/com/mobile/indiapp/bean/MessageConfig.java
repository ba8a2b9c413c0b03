package com.mobile.indiapp.bean;

/**
 * The message settings: how often the screen message may be closed and whether lock messages show.
 */
public class MessageConfig {

    public int closeCount;
    public int showable;
}
