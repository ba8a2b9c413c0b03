package com.mobile.indiapp.bean;

import java.util.List;

/**
 * An update-check reply: the installed apps that have updates and the apps that replace others.
 */
public class UpdateData {

    public List<AppUpdateBean> updateApps;
    public List<AppDetails> replaceApps;
}
