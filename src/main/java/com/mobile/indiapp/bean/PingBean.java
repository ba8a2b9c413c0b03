/*
 * Holds the result of one ping run and parses it from the text output of a ping command. parse
 * reads the target IP, the received count and the rtt summary, and turns them into a lost count
 * and min/avg/max strings ending in "ms".
 */
package com.mobile.indiapp.bean;

import android.text.TextUtils;

public class PingBean {
	/**
	 * bussid
	 */
	public int id;
	/**
	 * type is from intranet or internet ping
	 */
	public int type;
	/**
	 * ip
	 */
	public String ip;
	/**
	 * intranet net address
	 */
	public String url;
	/**
	 * ping packets sends
	 */
	public int send;
	/**
	 * ping packets lost
	 */
	public int lost;
	/**
	 * ping packet's max time
	 */
	public String maxTime;
	/**
	 * ping packet's min time
	 */
	public String minTime;
	/**
	 * ping packet's avage time
	 */
	public String avgTime;


    public static final String RTT_START = "rtt min/avg/max/mdev";

    //--- 4 packets transmitted, --------
    public static final String RECEIVED_START = "packets transmitted,";
	
	public PingBean() {
	}
	
	/**
	 * Returns null for empty input, or when the rtt values do not split into exactly four parts.
	 * Otherwise it sets type to 1 and fills in whatever IP, lost count and times it found.
	 */
	public static PingBean parse(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        PingBean pingBean = new PingBean();
        pingBean.setType(1);
        //设置ip
        int startIndex = string.indexOf("(");
        int endIndex = string.indexOf(")");
        // startIndex must be above 0, so a parenthesis at the very start is ignored. The IP is the
        // text between the first "(" and the first ")".
        if (startIndex > 0 && endIndex > startIndex) {
            pingBean.setIp(string.substring(startIndex + 1, endIndex));
        }
        //接收包数
        startIndex = string.indexOf(RECEIVED_START);
        if (startIndex > 0) {
            startIndex += RECEIVED_START.length();
            int i = 0;
            try {
                // Reads the two characters after the marker; for example, " 4" from "4 packets
                // transmitted, 4 received" trims to 4. If parsing fails, the received count stays
                // 0.
                i = Integer.parseInt(string.substring(startIndex, startIndex + 2).trim());
            } catch (Exception e) {
            }
            // Lost is four minus received, so 4 received gives 0 and a failed parse gives 4. If
            // the marker is absent, lost keeps its default of 0.
            int lost = 4 - i;
            pingBean.setLost(lost);
        }

        if (4 == pingBean.getLost()) {
            pingBean.setMinTime("0ms");
            pingBean.setAvgTime("0ms");
            pingBean.setMaxTime("0ms");
        } else {
            //rtt min/avg/max/mdev = 67.011/67.437/68.050/0.352 ms
            startIndex = string.indexOf(RTT_START);
            if (startIndex > 0) {
                startIndex += RTT_START.length();
                // Drops the final three characters, which are " ms" when the output ends with this
                // line. For the example above, removing "=" and trimming leaves
                // "67.011/67.437/68.050/0.352". That gives 67.011ms, 67.437ms and 68.050ms, and
                // mdev is dropped.
                String time = string.substring(startIndex, string.length() - 3).replace("=", "").trim();
                String[] times = time.split("/");
                if (times.length != 4) {
                    return null;
                }
                pingBean.setMinTime(times[0] + "ms");
                pingBean.setAvgTime(times[1] + "ms");
                pingBean.setMaxTime(times[2] + "ms");
            }
        }
        return pingBean;
    }

	public int getId() {
		return id;
	}

	public void setId(int bussid) {
		this.id = bussid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSend() {
		return send;
	}

	public void setSend(int send) {
		this.send = send;
	}

	public int getLost() {
		return lost;
	}

	public void setLost(int lost) {
		this.lost = lost;
	}

	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}

	public void setMinTime(String minTime) {
		this.minTime = minTime;
	}

	public void setAvgTime(String avgTime) {
		this.avgTime = avgTime;
	}

	@Override
	public String toString() {
		return "\"bussid=" + id + "`type=" + type + "`ip=" + ip + "`url=" + url + "`send=" + send
				+ "`lost=" + lost + "`maxTime=" + maxTime + "`minTime=" + minTime + "`avgTime="
				+ avgTime + "\"";
	}
}
