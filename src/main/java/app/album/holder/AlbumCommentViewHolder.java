/*
 * Displays one comment from AlbumComments: a circle-cropped avatar, the nickname and the comment
 * text. Apart from its views, the holder keeps only the Glide request manager, and the context
 * argument is not stored.
 */
package app.album.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.mobile.indiapp.biz.album.bean.AlbumComments;
import com.gamefun.apk2v.R;

/** 评论列表 */
public class AlbumCommentViewHolder extends RecyclerView.ViewHolder
        implements Bindable<AlbumComments.AlbumComment> {

    public RequestManager requestManager;
    public ImageView avatarView;
    public TextView nicknameView;
    public TextView contentView;

    public AlbumCommentViewHolder(View view, Context context, RequestManager requestManager) {
        super(view);
        this.requestManager = requestManager;
        initViews();
    }

    public final void initViews() {
        avatarView = itemView.findViewById(R.id.avatar_view);
        nicknameView = itemView.findViewById(R.id.album_app_title_view);
        contentView = itemView.findViewById(R.id.content);
    }

    @Override
    public void bind(AlbumComments.AlbumComment data) {
        // With no avatar URL, the view's Glide request is cleared before the default avatar is
        // set, so an earlier load for a recycled row cannot overwrite it. circleCrop is part of
        // the request options, so it shapes the loaded avatar.
        if (!TextUtils.isEmpty(data.avatarUrl)) {
            requestManager
                    .asDrawable()
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_default_avatar).circleCrop())
                    .load(data.avatarUrl)
                    .into(avatarView);
        } else {
            requestManager.clear(avatarView);
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        }
        // A null nickname or content passed to setText shows as empty text.
        nicknameView.setText(data.nickName);
        contentView.setText(data.content);
    }
}
