/*
 * A fixed entry row that opens PopAlbumsActivity when tapped and then reports a fixed statistics
 * tag. bind ignores its data, and the request manager passed to the constructor is not kept.
 */
package app.album.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.extensions.R;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import com.mobile.indiapp.biz.album.activity.PopAlbumsActivity;
import app.stat2.StatisticsManager;

public class AlbumPopEntryViewHolder extends RecyclerView.ViewHolder
        implements Bindable<String>, View.OnClickListener {

    public Context context;

    public AlbumPopEntryViewHolder(View view, Context context, RequestManager requestManager) {
        super(view);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        TextView textView = itemView.findViewById(R.id.title);
        itemView.setOnClickListener(this);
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
    public void bind(String data) {}
}
