/*
 * Holds one host-to-IP mapping with the time it was recorded, and converts it to and from a key
 * plus a value string of the form ip`timestamp, such as "addr`1000". isExpire treats a record as
 * stale once it is more than two days old.
 */
package com.mobile.indiapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HttpDns implements Parcelable {

    public String host;
    public String ip;
    public long timestamp;

    public static final String IP_TIME_SPLIT = "`";

    public HttpDns(String host, String ip, long timestamp) {
        this.host = host;
        this.ip = ip;
        this.timestamp = timestamp;
    }

    public HttpDns() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getKey() {
        return host;
    }

    /**
     * Joins ip and timestamp with IP_TIME_SPLIT; the (host, value) constructor splits this string
     * back apart.
     */
    public String getValue() {
        StringBuilder builder = new StringBuilder();
        builder.append(ip).append(IP_TIME_SPLIT).append(timestamp);
        return builder.toString();
    }

    /**
     * Parses a string made by getValue. The backtick is not a regex metacharacter, so the split is
     * literal. If there is no second part, or it is not a valid long, timestamp stays 0 and
     * isExpire then reports true.
     */
    public HttpDns(String host,String value){
        this.host = host;
        String[] ts = value.split(IP_TIME_SPLIT);
        this.ip = ts[0];
        if(ts.length > 1){
            try{
                timestamp = Long.parseLong(ts[1]);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
    }

    public boolean isExpire(){
        long nowTime = System.currentTimeMillis();
        // The limit is 2*24*60*60*1000 = 172,800,000 ms, which is two days and still fits in an
        // int before it is compared with the long difference.
        if(nowTime - timestamp > 2*24*60*60*1000){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.host);
        dest.writeString(this.ip);
        dest.writeLong(this.timestamp);
    }

    public HttpDns(Parcel in) {
        this.host = in.readString();
        this.ip = in.readString();
        this.timestamp = in.readLong();
    }

    public static final Creator<HttpDns> CREATOR = new Creator<HttpDns>() {
        @Override
        public HttpDns createFromParcel(Parcel source) {
            return new HttpDns(source);
        }

        @Override
        public HttpDns[] newArray(int size) {
            return new HttpDns[size];
        }
    };
}
