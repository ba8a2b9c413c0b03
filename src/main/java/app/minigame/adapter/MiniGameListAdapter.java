/*
 * Shows a list of mini games and reports which ones were displayed. Callers fill the list with
 * replaceData or addData. Each bind adds that game to a set of shown games. reportShown turns the
 * set into one "minigame_show" event and then empties the set. The category set through
 * setCategory is passed to every row that is bound.
 */
package app.minigame.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.track.base.BaseTrackAdapter;
import app.sp.hook.EventTracker;

import com.prinerel.model.h5game.MiniGame;
import com.mobile.indiapp.track.TrackInfo;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import com.gamefun.apk2v.R;

/**
 * 小游戏列表适配器
 *
 */
public final class MiniGameListAdapter extends BaseTrackAdapter<RecyclerView.ViewHolder> {
    /**
     * Backing list for the rows. Its order is the display order, and replaceData and addData are
     * the only methods here that change it.
     */
    public final List<MiniGame> games = new ArrayList<>();
    /**
     * Games bound since the last report. As a HashSet, it counts a game bound many times (for
     * example, by scrolling back and forth) only once, going by MiniGame's equals/hashCode.
     */
    public final HashSet<MiniGame> shownGames = new HashSet<>();
    public String category;

    public MiniGameListAdapter(@NonNull TrackInfo trackInfo) {
        super(trackInfo);
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    /**
     * Clears the list before copying, so an empty list leaves zero rows.
     */
    public final void replaceData(@NonNull List<MiniGame> data) {
        games.clear();
        games.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends for paging. A full notifyDataSetChanged rebinds every visible row, not just the new
     * ones.
     */
    public final void addData(@NonNull List<MiniGame> data) {
        games.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mini_game_list, parent, false);
        TrackInfo trackInfo = getTrackInfo();
        return new MiniGameViewHolder(v, trackInfo);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        if (h instanceof MiniGameViewHolder) {
            // getOrNull returns null for a position outside the list instead of throwing, and such
            // a row is then skipped.
            MiniGame game = CollectionsKt.getOrNull(games, position);
            if (game != null) {
                shownGames.add(game);
                ((MiniGameViewHolder) h).bindGame(game, category);
            }
        }
    }

    /**
     * Joins the ids with "#", so ids 12 and 7 give "12#7" or "7#12", because HashSet order is not
     * defined. An empty set sends nothing.
     */
    public final void reportShown(@NonNull String category) {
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
        // Clearing before sending makes the next report hold only games bound after this one.
        shownGames.clear();
        EventTracker.trackEvent("minigame_show", "game_ids", builder.toString(), "category", category, "f", "1006_0_0_0_0");
    }
}
