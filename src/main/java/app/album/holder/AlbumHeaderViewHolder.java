/*
 * A section header whose title comes from an AlbumLabel. Only a selected label shows the divider
 * and makes the row clickable. A click opens PopAlbumsActivity, then reports a fixed statistics
 * tag.
 */
package app.album.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.extensions.R;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import com.mobile.indiapp.biz.album.activity.PopAlbumsActivity;
import app.album.AlbumLabel;
import app.stat2.StatisticsManager;

public class AlbumHeaderViewHolder extends RecyclerView.ViewHolder
        implements Bindable<AlbumLabel>, View.OnClickListener {

    public TextView titleView;
    public View dividerView;
    public Context context;

    public AlbumHeaderViewHolder(View view, Context context, RequestManager requestManager) {
        super(view);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        titleView = itemView.findViewById(R.id.title);
        dividerView = itemView.findViewById(R.id.divider_view);
    }

    @Override
    public void onClick(View view) {
        PopAlbumsActivity.launch(context);

        // 1->4->2
        String url = "191_1_4_2_0";
        StatisticsManager.getInstance()
                .report("10001", url);
    }

    @Override
    public void bind(AlbumLabel data) {
        // A null label leaves the title, divider and listener as they were, which on a recycled
        // row means the state of the last bound label.
        if (data != null) {
            titleView.setText(data.text);
            if (data.selected) {
                dividerView.setVisibility(View.VISIBLE);
                // The listener is set or removed on every bind, because a recycled holder may move
                // between selected and unselected labels.
                itemView.setOnClickListener(this);
            } else {
                dividerView.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
            }
        }
    }
}
