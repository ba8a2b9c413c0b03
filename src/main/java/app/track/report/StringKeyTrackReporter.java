/*
 * Reporter whose key is TrackInfoFormatter's basic key, which starts with packageId rather than
 * the id the other reporters use; send calls StatisticsManager.reportContent, which takes no
 * numeric argument.
 */
package app.track.report;

import app.stat2.StatisticsManager;

import com.mobile.indiapp.track.TrackInfo;

public class StringKeyTrackReporter extends TrackReporter<String> {

      @Override public void send(String statsContent, String timeSubPosition) {
            StatisticsManager.getInstance().reportContent(statsContent, timeSubPosition);
      }

      @Override public String buildKey(TrackInfo trackInfo) {
            if (null == trackInfo) {
                  return null;
            }

            StringBuilder builder = TrackInfoFormatter.buildBasicKey(trackInfo);

            return builder.toString();
      }


}
