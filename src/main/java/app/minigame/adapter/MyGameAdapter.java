/*
 * Shows the user's own games, and has an edit mode for picking games with checkboxes. setGames
 * fills the list, and each bind records the game as shown and sets its checkbox from the selected
 * set. toggleEditMode switches between playing and picking: leaving edit mode clears the
 * selection, and either way every row is rebound so it swaps the play button for the checkbox. In
 * edit mode a tap on the row clicks the checkbox, and the checkbox listener keeps the selected set
 * in line with its checked state. reportShown sends one event for the shown set and then empties
 * it.
 */
package app.minigame.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.util2.DisplayUtil;
import com.bumptech.glide.Glide;
import app.home.card.BaseTrackHolder;
import app.sp.hook.EventTracker;
import app.track.base.BaseTrackAdapter;

import com.prinerel.model.h5game.MiniGame;
import com.mobile.indiapp.R;
import com.mobile.indiapp.activity.AppDetailActivity;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.track.TrackInfo;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 我的游戏适配器
 *
 */
public final class MyGameAdapter extends BaseTrackAdapter<RecyclerView.ViewHolder> {
    /**
     * Display order of the rows. After setGames, it never holds nulls.
     */
    public final List<MiniGame> games = new ArrayList<>();
    /**
     * Games picked in edit mode. Callers read it through getSelectedGames, and it is emptied
     * whenever edit mode is turned off.
     */
    public final HashSet<MiniGame> selectedGames = new HashSet<>();
    /**
     * Games bound since the last reportShown, each counted once.
     */
    public final HashSet<MiniGame> shownGames = new HashSet<>();
    public boolean editMode;

    public MyGameAdapter(@NonNull TrackInfo trackInfo) {
        super(trackInfo);
    }

    public final void setGames(@NonNull List<MiniGame> data) {
        games.clear();
        // Null entries are dropped, so a list of three games with one null gives two rows.
        games.addAll(CollectionsKt.filterNotNull(data));
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_game, parent, false);
        TrackInfo trackInfo = getTrackInfo();
        return new MyGameViewHolder(v, trackInfo);
    }

    @NonNull
    public final HashSet<MiniGame> getShownGames() {
        return shownGames;
    }

    @NonNull
    public final List<MiniGame> getGames() {
        return games;
    }

    @NonNull
    public final HashSet<MiniGame> getSelectedGames() {
        return selectedGames;
    }

    public final boolean isEditMode() {
        return editMode;
    }

    /**
     * Selects every game and rebinds, so the checkboxes show as checked. It does not turn on edit
     * mode, and in normal mode those checkboxes stay hidden.
     */
    public final void selectAll() {
        selectedGames.addAll(games);
        notifyDataSetChanged();
    }

    /**
     * Ids are joined with "#" in HashSet order, which is not defined. The event carries "f" =
     * "1009_0_0_0_0" and no category. An empty set sends nothing.
     */
    public final void reportShown() {
        if (shownGames == null || shownGames.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (MiniGame game : shownGames) {
            if (builder.length() > 0) {
                builder.append("#");
            }
            builder.append(String.valueOf(game.getId()));
        }
        shownGames.clear();
        EventTracker.trackEvent("minigame_show", "game_ids", builder.toString(), "f", "1009_0_0_0_0");
    }

    /**
     * Leaving edit mode clears the selection, so turning it back on starts with nothing picked.
     */
    public final void toggleEditMode() {
        editMode = !editMode;
        if (!editMode) {
            selectedGames.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        if (h instanceof MyGameViewHolder) {
            // getOrNull gives null for a position outside the list, and bind does nothing with a
            // null game.
            MiniGame game = CollectionsKt.getOrNull(games, position);
            ((MyGameViewHolder) h).bind(game);
        }
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public final class MyGameViewHolder extends BaseTrackHolder {
        public MyGameViewHolder(@NonNull View itemView, @NonNull TrackInfo trackInfo) {
            super(itemView, trackInfo);
        }

        public final void bind(MiniGame game) {
            if (game != null) {
                // Recording the game during the bind is what makes it count as shown for
                // reportShown.
                getShownGames().add(game);
                Glide.with(itemView)
                        .load(game.getIcon())
                        .transform(new RoundedCorners(DisplayUtil.dpToPx(6.0f)))
                        .into((ImageView) itemView.findViewById(R.id.iconIv));

                TextView nameTv = itemView.findViewById(R.id.nameTv);
                nameTv.setText(game.getTitle());

                CheckBox selIv = itemView.findViewById(R.id.selIv);
                // The checked state is set again on every bind, because recycled rows would
                // otherwise keep the previous game's state.
                selIv.setChecked(getSelectedGames().contains(game));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // In edit mode a tap on the row does not open the detail screen.
                        // performClick flips the checkbox and then runs its click listener, so the
                        // selected set changes as if the box itself had been tapped.
                        if (MyGameAdapter.this.isEditMode()) {
                            ((CheckBox) itemView.findViewById(R.id.selIv)).performClick();
                            return;
                        }
                        AppDetailActivity.startDetailBySource(itemView.getContext(),
                                new AppDetails(game), "1009_0_0_0_0");
                    }
                });
                // Only one of the play button and the checkbox shows at a time. Which one depends
                // on edit mode at the moment of binding, which is why toggleEditMode rebinds every
                // row.
                if (isEditMode()) {
                    TextView playBtn = itemView.findViewById(R.id.playBtn);
                    playBtn.setVisibility(View.GONE);

                    CheckBox cb = itemView.findViewById(R.id.selIv);
                    cb.setVisibility(View.VISIBLE);
                } else {
                    TextView playBtn = itemView.findViewById(R.id.playBtn);
                    playBtn.setVisibility(View.VISIBLE);

                    CheckBox cb = itemView.findViewById(R.id.selIv);
                    cb.setVisibility(View.GONE);
                }

                // The box has already flipped when this runs, so isChecked is its new state, which
                // is then copied into the selected set.
                itemView.findViewById(R.id.selIv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (((CheckBox) itemView.findViewById(R.id.selIv)).isChecked()) {
                            getSelectedGames().add(game);
                        } else {
                            getSelectedGames().remove(game);
                        }
                    }
                });
            }
        }
    }
}
