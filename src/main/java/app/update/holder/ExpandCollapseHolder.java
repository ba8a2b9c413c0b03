/*
 * Drives the button that folds or unfolds the update list. bind sets the button's text, arrow and
 * padding from the folded flag and the count, and a tap on the button or its container posts a
 * TypedPair tagged 4 that asks for the opposite folded state.
 */
package app.update.holder;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.update.tasks.TypedPair;
import app.util2.DisplayUtil;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.NineAppsApplication;

public class ExpandCollapseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public Button foldButton;
    public boolean folded;
    public int updateCount;

    public ExpandCollapseHolder(View itemView) {
        super(itemView);
        foldButton = itemView.findViewById(R.id.fold);
        foldButton.setOnClickListener(this);
        itemView.findViewById(R.id.container).setOnClickListener(this);
    }

    public void bind(boolean folded, int updateCount) {
        this.folded = folded;
        this.updateCount = updateCount;
        // Folded shows the fold text with an up arrow and 30dp side padding; unfolded shows the
        // count of more updates with no drawable and no padding.
        if (folded) {
            foldButton.setText(R.string.fold);
            foldButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.round_button_arrow_up, 0);
            int padding = DisplayUtil.dp2px(NineAppsApplication.getAppContext(), 30.0F);
            foldButton.setPadding(padding, 0, padding, 0);
        } else {
            Resources resources = NineAppsApplication.getAppContext().getResources();
            foldButton.setText(resources.getString(R.string.more_app_update, updateCount));
            foldButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            foldButton.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The holder does not flip folded itself but waits for the next bind; e.g. a folded value
        // of true posts false.
        org.greenrobot.eventbus.EventBus.getDefault().post(new TypedPair(4, !folded));
    }
}
