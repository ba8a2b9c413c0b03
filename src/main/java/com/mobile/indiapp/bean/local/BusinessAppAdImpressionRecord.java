/*
 * A mutable record of one business app's ad impressions, with a getter and setter for every field
 * and nothing else. Nothing here compares impressions with maximumImpressions or frequency, and
 * nothing checks the current time against startTime and endTime.
 */
package com.mobile.indiapp.bean.local;

/**
 * How often a business app ad was shown, kept against its campaign's limits.
 */
public class BusinessAppAdImpressionRecord {

    public String packageName;
    public long startTime;
    public long endTime;
    /**
     * weight is stored as given, with no range enforced.
     */
    public int weight;
    public int maximumImpressions;
    public int frequency;
    /**
     * This class never increments impressions. Code that records a showing must read the count,
     * add one and set it back, and update lastImpressionTime with it.
     */
    public int impressions;
    public long lastImpressionTime;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getMaximumImpressions() {
        return maximumImpressions;
    }

    public void setMaximumImpressions(int maximumImpressions) {
        this.maximumImpressions = maximumImpressions;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getImpressions() {
        return impressions;
    }

    public void setImpressions(int impressions) {
        this.impressions = impressions;
    }

    public long getLastImpressionTime() {
        return lastImpressionTime;
    }

    public void setLastImpressionTime(long lastImpressionTime) {
        this.lastImpressionTime = lastImpressionTime;
    }
}
