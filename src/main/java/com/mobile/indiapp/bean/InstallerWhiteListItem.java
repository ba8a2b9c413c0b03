package com.mobile.indiapp.bean;

/**
 * A package the installer trusts, with its APK signature.
 */
public class InstallerWhiteListItem {

    public String packageName;
    public String apkSignature;
}
