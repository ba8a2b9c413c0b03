/*
 * Base RecyclerView adapter holding the TrackInfo passed to its constructor, exposed both as a
 * public field and through getTrackInfo.
 */
package app.track.base;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.indiapp.track.TrackInfo;

public abstract class BaseTrackAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {



      public TrackInfo trackInfo;

      public BaseTrackAdapter(TrackInfo trackInfo) {
            this.trackInfo = trackInfo;
      }


      public TrackInfo getTrackInfo() {
            return trackInfo;
      }

}
