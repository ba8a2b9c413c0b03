/*
 * Binding contract for content card holders, plus an optional callback that receives tracking
 * parameters.
 */
package app.contentcard.holder;

import com.mobile.indiapp.bean.ContentCard;

public interface CardBindable {

    void bind(ContentCard contentCard, int position);

    interface TrackParamsListener {

        void setTrackParams(String fParam, String source);
    }

}
