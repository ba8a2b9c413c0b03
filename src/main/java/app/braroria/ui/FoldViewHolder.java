/*
 * Draws the fold or unfold row at the end of the related list as a text label with an arrow
 * drawable at its right.
 */
package app.braroria.ui;

import android.graphics.drawable.RotateDrawable;
import android.view.View;
import android.widget.TextView;

import app.home.card.BaseTrackHolder;
import app.sp.hook.ResourceHelper;

import com.mobile.indiapp.R;

public final class FoldViewHolder extends BaseTrackHolder {

    private final RotateDrawable arrowDrawable;

    public FoldViewHolder(View itemView) {
        super(itemView);
        arrowDrawable  = (RotateDrawable) ResourceHelper.getDrawable(R.drawable.arrow_move);
    }

    public final void updateState(boolean expand) {
        if (arrowDrawable != null) {
            // A RotateDrawable maps level 0 to 10000 onto its start and end angles. Expanded true
            // uses the start angle with the label "More"; false uses the end angle with "Fold".
            arrowDrawable.setLevel(expand ? 0 : 10000);
        }

        ((TextView)itemView.findViewById(R.id.textTv)).setCompoundDrawablesWithIntrinsicBounds(
                null, null, arrowDrawable, null);
        ((TextView)itemView.findViewById(R.id.textTv)).setText(expand ? "More" : "Fold");
    }

}
