/*
 * Reporter whose key joins id, fParam, index1 and bizType with '#', and whose send passes each
 * batch to StatisticsManager.report with 1 as its third argument.
 */
package app.track.report;

import app.stat2.StatisticsManager;

import com.mobile.indiapp.track.TrackInfo;

/**
 * 普通统计
 */
public class BizTypeTrackReporter extends TrackReporter<Long> {

      @Override public void send(String statsContent, String timeSubPosition) {
            StatisticsManager.getInstance().report(statsContent, timeSubPosition,
                  1);
      }

      @Override public String buildKey(TrackInfo trackInfo) {
            if (null == trackInfo) {
                  return null;
            }

            String key = "";

            String format = "%s#%s#%s#%s";

            // Each value goes through %s, so id 7, fParam "a", index1 3 and bizType 2 give the key
            // "7#a#3#2".
            key += String.format(format, trackInfo.getId(),
                  trackInfo.getFParam(),
                  trackInfo.getIndex1(),
                  trackInfo.getBizType());

            return key;
      }
}
