package com.mobile.indiapp.bean;

/**
 * The installer's texts for each kind of package it checks (store, business, malware, unknown,
 * update), whether it checks business apps, and the largest file it checks.
 */
public class InstallerConfig {

    public String installer_normal_title;
    public String installer_normal_content;
    public String installer_business_title;
    public String installer_business_content;
    public String installer_malware_title;
    public String installer_malware_content;
    public String installer_not_include_title;
    public String installer_not_include_content;
    public String installer_update_title;
    public String installer_update_content;
    public int check_business;
    public int max_file_size;

    public InstallerConfig() {
        max_file_size = 5242880;
    }

    public boolean checkBusiness() {
        return check_business == 1;
    }

    public int getMaxFileSize() {
        return max_file_size;
    }
}
