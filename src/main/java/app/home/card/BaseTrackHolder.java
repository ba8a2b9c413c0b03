/*
 * Base RecyclerView holder that carries an optional TrackInfo, set either through the two-argument
 * constructor or later through setHolderTrackInfo.
 */
package app.home.card;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.indiapp.track.TrackInfo;

public class BaseTrackHolder extends RecyclerView.ViewHolder {

  /**
   * Null when built with the one-argument constructor, until setHolderTrackInfo is called.
   */
  public TrackInfo trackInfo;

  public BaseTrackHolder(View itemView) {
    super(itemView);
  }

  public BaseTrackHolder(View itemView, TrackInfo trackInfo) {
    super(itemView);
    this.trackInfo = trackInfo;
  }

  public TrackInfo getHolderTrackInfo() {
    return trackInfo;
  }

  public void setHolderTrackInfo(TrackInfo trackInfo) {
    this.trackInfo = trackInfo;
  }
}
