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
        avatarView = itemView.findViewById(2131296510);
        nicknameView = itemView.findViewById(2131297284);
        contentView = itemView.findViewById(2131296716);
    }

    @Override
    public void bind(AlbumComments.AlbumComment data) {
        // An empty or null avatar URL skips the load and sets the same drawable resource the load
        // chain is given, so the row is never left without an avatar.
        if (!TextUtils.isEmpty(data.avatarUrl)) {
            requestManager
                    .asDrawable()
                    .apply(RequestOptions.placeholderOf(2131230817).circleCrop())
                    .load(data.avatarUrl)
                    .into(avatarView);
        } else {
            avatarView.setImageResource(2131230817);
        }
        // Nickname and content are shown as given; null shows empty text.
        nicknameView.setText(data.nickName);
        contentView.setText(data.content);
    }
}
