/*
 * Reporter that works like BizTypeTrackReporter but is keyed on index2 in place of bizType, and
 * passes 2 as the report argument.
 */
package app.track.report;

import app.stat2.StatisticsManager;

import com.mobile.indiapp.track.TrackInfo;

/**
 * 包含index2的统计的统计
 */
public class Index2TrackReporter extends TrackReporter<Long> {

      @Override public void send(String statsContent, String timeSubPosition) {
            StatisticsManager.getInstance().report(statsContent, timeSubPosition,
                  2);
      }

      @Override public String buildKey(TrackInfo trackInfo) {
            if (null == trackInfo) {
                  return null;
            }

            String key = "";

            String format = "%s#%s#%s#%s";
            // With id 7, fParam "a", index1 3 and index2 5, the key is "7#a#3#5"; the extra values
            // are appended later by TrackReporter.
            key += String.format(format, trackInfo.getId(),
                  trackInfo.getFParam(),
                  trackInfo.getIndex1(),
                  trackInfo.getIndex2());
            return key;
      }

}
