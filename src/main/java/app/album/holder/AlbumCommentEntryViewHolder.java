/*
 * A row that starts writing a comment when tapped. It shows no bound data, because bind ignores
 * its argument. A click first reports a statistics tag built from the position. Users with a
 * stored profile then go either to AlbumCommonActivity in comment mode or to a configured URL, and
 * everyone else gets a login dialog.
 */
package app.album.holder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.extensions.R;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import com.mobile.indiapp.biz.album.activity.AlbumCommonActivity;
import app.album.UgcConfig;
import app.album.local.UserProfileStore;
import album.detail.LoginDialog;
import link.router.UrlRouter;
import app.stat2.StatisticsManager;

public class AlbumCommentEntryViewHolder extends RecyclerView.ViewHolder
        implements Bindable<String>, View.OnClickListener {

    public int position;
    public Context context;

    public AlbumCommentEntryViewHolder(
            View view, Context context, RequestManager requestManager, int position) {
        super(view);
        this.context = context;
        this.position = position;
        initViews();
    }

    public final void initViews() {
        TextView textView = itemView.findViewById(R.id.title);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Position 2 yields "191_3_3_1_2". The report comes before the profile check, so it is
        // sent whether or not the user has a profile.
        String url = "191_3_3_1_{ID}".replace("{ID}", String.valueOf(position));
        StatisticsManager.getInstance()
                .report("10001", url);
        if (UserProfileStore.getInstance().hasProfile(context)) {
            // A null or empty configured entrance selects the built-in screen. Its bundle names
            // the calling context's class as the source and asks for the comment type.
            if (TextUtils.isEmpty(UgcConfig.getDetailPublishEntrance())) {
                Bundle bundle = new Bundle();
                bundle.putString("key_source", context.getClass().getName());
                bundle.putInt("key_type", AlbumCommonActivity.TYPE_COMMENT);
                AlbumCommonActivity.launch(context, bundle);
            } else {
                // A non-empty entrance is opened as a URL through UrlRouter instead of launching
                // the activity directly.
                UrlRouter.openUrl(context, UgcConfig.getDetailPublishEntrance());
            }
        } else {
            LoginDialog.showLoginDialogWithSource(context, 0);
        }
    }

    @Override
    public void bind(String data) {}
}
