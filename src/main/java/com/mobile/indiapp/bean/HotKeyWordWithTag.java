package com.mobile.indiapp.bean;

import java.util.List;

/**
 * A group of hot search keywords with its tag ("Soft" for apps, else games).
 */
public class HotKeyWordWithTag {

    public String tag;
    public List<KeyWord> keywords;
}
