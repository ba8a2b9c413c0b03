/*
 * Shows one app entry of an album as a RecyclerView row, with its icon, title, size, quoted
 * description and a download button, and opens the app's detail screen on tap. The constructor
 * stores the context, the Glide request manager and a position, then initViews looks up the child
 * views once. bind fills those views for each AlbumDetail.App and keeps the item in app for
 * onClick. The stored position is put into both the statistics tag reported on click and the tag
 * handed to the download button.
 */
package app.album.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.extensions.R;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.biz.album.bean.AlbumDetail;
import com.mobile.indiapp.widget.DownloadButton;
import app.stat2.StatisticsManager;

public class AlbumAppViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, Bindable<AlbumDetail.App> {

    public Context context;
    public RequestManager requestManager;
    /**
     * Set only in the constructor within this class, and bind does not change it. Both statistics
     * tags therefore use the position the holder was created with.
     */
    public int position;
    /**
     * Written by bind and read by onClick through app.appInfo, so the holder must be bound before
     * it is clicked.
     */
    public AlbumDetail.App app;
    public ImageView iconView;
    public TextView titleView;
    public TextView sizeView;
    public TextView descView;
    public DownloadButton downloadButton;

    public AlbumAppViewHolder(
            View view, Context context, RequestManager requestManager, int position) {
        super(view);
        this.context = context;
        this.requestManager = requestManager;
        this.position = position;
        initViews();
    }

    /**
     * Called once from the constructor. The download button gets its white text and download
     * drawable here, so bind only has to set per-item data.
     */
    public final void initViews() {
        itemView.setOnClickListener(this);
        iconView = itemView.findViewById(R.id.icon);
        titleView = itemView.findViewById(R.id.album_app_title_view);
        sizeView = itemView.findViewById(R.id.album_app_size_view);
        descView = itemView.findViewById(R.id.desc_view);
        downloadButton = itemView.findViewById(R.id.album_app_download_button);
        downloadButton.setTextViewDrawable(
                context.getResources().getDrawable(R.drawable.ic_album_download));
        downloadButton.setTextColor(Color.WHITE);
    }

    @Override
    public void onClick(View view) {
        // With position 3 the tag becomes "191_3_1_2_3". It is reported, then passed to the detail
        // screen as well.
        String url = "191_3_1_2_{ID}".replace("{ID}", String.valueOf(position));
        StatisticsManager.getInstance()
                .report("10001", url);
        // The clicked view is cast to ViewGroup, so the row's root view must be a ViewGroup. The
        // icon view is passed along with it.
        AppDetailActivity.startDetailWithTransitionAndMap(context, app.appInfo, (ViewGroup) view, iconView, url, null);
    }

    @Override
    public void bind(AlbumDetail.App data) {
        this.app = data;
        // A null or empty description hides the view, so no empty pair of quotes is shown.
        // Otherwise the text is wrapped in double quotes, so Fast app is shown as "Fast app".
        if (TextUtils.isEmpty(data.desc)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(String.format("\"%s\"", data.desc));
        }
        // appInfo may be null. Size and title then get null text, which shows as empty, and
        // bindApp still receives the null appInfo.
        sizeView.setText(data.appInfo != null ? data.appInfo.getSize() : null);
        // Differs from the click tag only in its fourth segment, so the download button gets its
        // own tag. Position 3 gives "191_3_1_1_3".
        String url = "191_3_1_1_{ID}".replace("{ID}", String.valueOf(position));
        downloadButton.bindApp(data.appInfo, url, null);
        titleView.setText(data.appInfo != null ? data.appInfo.getTitle() : null);
        // With no icon URL, the view's pending Glide request is cleared before the default icon is
        // set. This stops a load started for an earlier item from later landing in this recycled
        // row.
        if (data.appInfo != null && !TextUtils.isEmpty(data.appInfo.getIcon())) {
            requestManager
                    .asDrawable()
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_default_app_icon))
                    .load(data.appInfo.getIcon())
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(200))
                    .into(iconView);
        } else {
            requestManager.clear(iconView);
            iconView.setImageResource(R.drawable.ic_default_app_icon);
        }
    }
}
