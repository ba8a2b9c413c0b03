package com.mobile.indiapp.bean;

/**
 * The album (user content) settings: when the album messages show and where the publish entry is.
 */
public class UgcSetupConfigs {

    public Msg msg;
    public Home home;

    public static class Msg {
        public int activityTimeFrom = -1;
        public int activityTimeTo = -1;
        public int dayDisplayMaxTimes;
        public long retrieveIntervals;
    }

    public static class Home {
        public String publishEntrance;
    }
}
