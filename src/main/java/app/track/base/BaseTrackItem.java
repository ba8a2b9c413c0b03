/*
 * Base ScaledPagerAdapter carrying a TrackInfo from its constructor plus a public position field
 * that stays -1 until something assigns it.
 */
package app.track.base;

import app.ui.scale.ScaledPagerAdapter;

import com.mobile.indiapp.track.TrackInfo;

public abstract class BaseTrackItem extends ScaledPagerAdapter {

      public int position = -1;

      public TrackInfo trackInfo;

      public BaseTrackItem(TrackInfo trackInfo) {
            this.trackInfo = trackInfo;
      }

      public TrackInfo getTrackInfo() {
            return trackInfo;
      }
}
