package com.mobile.indiapp.bean;

import java.util.List;

/**
 * The "for you" card: its title and apps; dataChanged tells a fresh reply from the one shown.
 */
public class Personalized {

    public String title;
    public List<AppDetails> personalizedApps;
    public boolean dataChanged;

    public String getTitle() {
        return title;
    }

    public List<AppDetails> getPersonalizedApps() {
        return personalizedApps;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
