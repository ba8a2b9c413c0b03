/*
 * Fills one mini game row: title, description, icon and a play button. Tapping the row opens the
 * detail screen. Every tracking value it sets, both on the button and on the detail screen, uses
 * the source tag "1006_0_0_0_0". When the holder has track info, bindGame first gives the button a
 * copy built from that info and the game's app details, and then binds the app. The holder is its
 * own Glide listener for the icon load.
 */
package app.minigame.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import app.track.TrackInfoFactory;
import app.util2.DisplayUtil;
import app.home.card.BaseTrackHolder;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.prinerel.model.h5game.MiniGame;
import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;
import com.mobile.indiapp.widget.DownloadButton;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import kotlin.Pair;

/**
 * h5游戏信息Holder
 *
 */
public final class MiniGameViewHolder extends BaseTrackHolder implements RequestListener<Drawable> {
    @NonNull
    public final View rootView;
    @NonNull
    public final RoundedCorners roundedTransform;

    public MiniGameViewHolder(@NonNull View view, @NonNull TrackInfo trackInfo) {
        super(view, trackInfo);
        rootView = view;
        // One rounded corner transform is built per holder, with a 6dp radius turned into pixels,
        // and reused for every icon this holder loads.
        roundedTransform = new RoundedCorners(DisplayUtil.dpToPx(6.0f));
    }

    @NonNull
    public final View getRootView() {
        return rootView;
    }

    /**
     * A null game leaves all of the row's views as they were.
     */
    public final void bindGame(MiniGame game, String category) {
        if (game != null) {
            TextView nameTv = rootView.findViewById(R.id.nameTv);
            nameTv.setText(game.getTitle());
            TextView descTv = rootView.findViewById(R.id.descTv);
            descTv.setText(game.getDesc());
            TrackInfo trackInfo = getHolderTrackInfo();
            // With no holder track info, this block is skipped, and the button gets only the
            // bindApp call below.
            if (trackInfo != null) {
                DownloadButton downloadButton = rootView.findViewById(R.id.playBtn);
                // Copies the holder's track info with the game's app details, then sets the source
                // tag on the copy, so the holder's own info keeps its original tag.
                TrackInfo buttonTrackInfo = TrackInfoFactory.copyFromDetails(trackInfo, game.getAppDetail());
                buttonTrackInfo.setFParam("1006_0_0_0_0");
                downloadButton.setTrackInfo(buttonTrackInfo);
            }
            DownloadButton downloadView = rootView.findViewById(R.id.playBtn);
            // The category goes to the button in an extras map under the key "category".
            downloadView.bindApp(game.getAppDetail(), "1006_0_0_0_0", MapsKt.hashMapOf(new Pair[]{
                    TuplesKt.to("category", category)
            }));

            // A new listener is set on each bind, replacing the one from the row's earlier game so
            // that taps open the game shown now. The category goes to the detail screen under
            // "key_h5_game_category".
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AppDetailActivity.startWithMap(MiniGameViewHolder.this.getRootView().getContext(), new AppDetails(game),
                            "1006_0_0_0_0", MapsKt.hashMapOf(new Pair[]{TuplesKt.to("key_h5_game_category", category)}));
                }
            });
            // The placeholder is shown while the icon loads. Callbacks go to this holder through
            // listener(this).
            Glide.with(rootView)
                    .load(game.getIcon())
                    .transform(roundedTransform)
                    .placeholder(R.drawable.ic_default_app_icon)
                    .listener(this)
                    .into((ImageView) rootView.findViewById(R.id.iconIv));
        }
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide put the loaded drawable into the ImageView as usual.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning true tells Glide the failure is handled, so the target is not told of the
        // failure. The view keeps what it showed before, here the placeholder.
        return true;
    }
}
