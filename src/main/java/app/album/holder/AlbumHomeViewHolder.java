/*
 * Shows one album card: the owner's avatar with a badge for admin owners, the album icon, title,
 * description, counts, relative update time and a hot marker. bind stores the AlbumInfo for later
 * clicks, and setPosition picks which family of statistics tags onClick reports. Clicks are told
 * apart by view id. The my-albums view opens a share activity for the album, and any other click
 * on the card opens AlbumDetailActivity. Each branch reports a tag with the album id filled in.
 */
package app.album.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import app.album.TimeUtils;
import app.share.ShareManager;
import app.stat2.StatisticsManager;
import app.util2.DisplayUtil;
import app.util2.DrawableFactory;

import com.mobile.indiapp.biz.album.activity.AlbumDetailActivity;
import com.mobile.indiapp.biz.album.bean.AlbumHomeData;

import java.util.HashMap;
import com.gamefun.apk2v.R;

public class AlbumHomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public Context context;
    public RequestManager requestManager;
    public View hotView;
    public View myAlbumsView;
    public ImageView avatarView;
    public ImageView iconView;
    public TextView nicknameView;
    public TextView updateTimeView;
    public TextView titleView;
    public TextView descriptionView;
    public TextView likeView;
    public TextView commentView;
    public TextView viewCountView;
    public TextView appCountView;
    /**
     * Set by bind and read by both branches of onClick, so a click must come after a bind.
     */
    public AlbumHomeData.AlbumInfo albumInfo;
    /**
     * Created on the first bind that finds it null and reused for later binds of this holder. The
     * same Drawable instance is set on appCountView each time.
     */
    public Drawable tagBackground;


    // 0 picks the category-based stats tags in onClick
    public int position;

    public AlbumHomeViewHolder(View view, Context context, RequestManager requestManager) {
        super(view);

        this.context = context;
        this.requestManager = requestManager;
        initViews();
    }

    /**
     * Both the whole card and the my-albums view use this holder as their listener, and onClick
     * separates them by view id.
     */
    public final void initViews() {
        avatarView = itemView.findViewById(R.id.avatar_view);
        iconView = itemView.findViewById(R.id.icon_view);
        nicknameView = itemView.findViewById(R.id.nickname_view);
        updateTimeView = itemView.findViewById(R.id.update_time_view);
        titleView = itemView.findViewById(R.id.title_view);
        myAlbumsView = itemView.findViewById(R.id.my_albums_view);
        descriptionView = itemView.findViewById(R.id.description_view);
        likeView = itemView.findViewById(R.id.like_view);
        commentView = itemView.findViewById(R.id.comment_view);
        viewCountView = itemView.findViewById(R.id.view_count_view);
        appCountView = itemView.findViewById(R.id.app_count_view);
        hotView = itemView.findViewById(R.id.hot_view);
        itemView.setOnClickListener(this);
        myAlbumsView.setOnClickListener(this);
    }

    public void bind(AlbumHomeData.AlbumInfo data) {
        albumInfo = data;
        // userType 1 marks an admin owner. It is held in an effectively final local so the Glide
        // callback, which can run after bind returns, uses the value from this bind.
        boolean admin = data.userType == 1;

        if (!TextUtils.isEmpty(data.userAvatarUrl)) {
            requestManager
                    .asDrawable()
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_default_avatar).circleCrop())
                    .load(data.userAvatarUrl)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(200))
                    .into(
                            new DrawableImageViewTarget(avatarView) {

                                // Overrides the target so the badge can be layered over the loaded
                                // avatar. A null resource leaves the view as it is.
                                @Override
                                public void onResourceReady(
                                        Drawable resource,
                                        com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                    if (resource != null) {
                                        if (admin) {
                                            // overlay a badge on the avatar's bottom-right corner
                                            Drawable drawable =
                                                    context.getResources()
                                                            .getDrawable(R.drawable.album_home_cover);
                                            int size = DisplayUtil.dp2px(context, 14.0F);
                                            drawable.setBounds(0, 0, size, size);
                                            LayerDrawable layerDrawable =
                                                    new LayerDrawable(
                                                            new Drawable[] {resource, drawable});
                                            // Layer 1 is the badge. Insetting only its left and
                                            // top by 30dp puts it in the avatar's bottom-right
                                            // corner. At density 3 the inset is 90px, so in an
                                            // avatar 132px wide the badge covers the last 42px on
                                            // each side.
                                            int padding = DisplayUtil.dp2px(context, 30.0F);
                                            layerDrawable.setLayerInset(
                                                    1,
                                                    padding,
                                                    padding,
                                                    0,
                                                    0);
                                            avatarView.setImageDrawable(layerDrawable);
                                        } else {
                                            avatarView.setImageDrawable(resource);
                                        }
                                    }
                                }
                            });
        } else {
            // Clearing the request first stops an earlier avatar load for a recycled row from
            // replacing the default avatar.
            requestManager.clear(avatarView);
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        }
        nicknameView.setText(data.userNickName);
        if (!TextUtils.isEmpty(data.iconUrl)) {
            requestManager
                    .asDrawable()
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_default_app_icon))
                    .load(data.iconUrl)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(200))
                    .into(iconView);
        } else {
            // The icon view gets the same clear-then-default treatment, so a stale icon load
            // cannot finish into this row.
            requestManager.clear(iconView);
            iconView.setImageResource(R.drawable.ic_default_app_icon);
        }
        titleView.setText(data.title);
        descriptionView.setText(data.description);
        likeView.setText(data.likeNum);
        commentView.setText(data.commentNum);
        viewCountView.setText(data.viewNum);
        // %d needs an integral appNum, so 12 is shown as "12 apps".
        appCountView.setText(String.format("%d apps", data.appNum));
        updateTimeView.setText(TimeUtils.formatRelative(data.updateTime));
        if (tagBackground == null) {
            // The colour is an opaque light grey, and the 7dp corner radius is converted to pixels
            // once, when the drawable is created.
            tagBackground = DrawableFactory.createRoundRect(
                    0xFFF6F6F6,
                    DisplayUtil.dp2px(context, 7.0F));
        }
        appCountView.setBackground(tagBackground);
        // Only isHot equal to 1 shows the marker. Any other value hides it, which also resets a
        // recycled row.
        if (data.isHot == 1) {
            hotView.setVisibility(View.VISIBLE);
        } else {
            hotView.setVisibility(View.GONE);
        }
    }

    /**
     * onClick only checks whether this value is 0 or anything else.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Only the my-albums view has this id, so every other click on the card falls to the
        // detail branch.
        if (view.getId() == R.id.my_albums_view) {
            HashMap<String, String> map = new HashMap<>();
            map.put("ALBUM_TITLE", albumInfo.title);
            // The album id goes into the share map as a string and also into the statistics tag
            // below.
            map.put("album_id", String.valueOf(albumInfo.id));
            ShareManager.getInstance().startShareActivityWithMap(context, "9Apps_Elife_MyAlbums",
                    "ALBUM", "489", "1", map);

            //1->2->{ID} 或者 1->4->{ID} my_album button
            String statsTag;
            // Position 0 picks between two tags by albumInfo.category, 0 versus any other value.
            // Every other position uses a single tag. For example, position 0, category 2 and
            // album id 57 give "191_1_4_1_57".
            if (position == 0) {
                if (albumInfo.category == 0) {
                    statsTag = "191_1_2_1_{ID}";
                } else {
                    statsTag = "191_1_4_1_{ID}";
                }

            } else {
                // 2->1->{ID} my_album button
                statsTag = "191_2_1_1_{ID}";
            }
            StatisticsManager.getInstance()
                    .report("10001", statsTag.replace("{ID}", String.valueOf(albumInfo.id)));
        } else {
            // The detail screen is launched before the tag is reported. These tags differ from the
            // share tags only in the fourth segment, 0 here and 1 there, so position 5 with album
            // id 57 gives "191_2_1_0_57".
            AlbumDetailActivity.launch(context, albumInfo.id);

            //1->2->{ID} 或者 1->4->{ID}
            String statsTag;
            if (position == 0) {
                if (albumInfo.category == 0) {
                    statsTag = "191_1_2_0_{ID}";
                } else {
                    statsTag = "191_1_4_0_{ID}";
                }

            } else {
                // 2->1->{ID}
                statsTag = "191_2_1_0_{ID}";
            }

            StatisticsManager.getInstance()
                    .report("10001", statsTag.replace("{ID}", String.valueOf(albumInfo.id)));
        }


    }
}
