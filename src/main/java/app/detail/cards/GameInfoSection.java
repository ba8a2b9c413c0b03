/*
 * Shows a game's news list and a "more" link on the detail page. The constructor gives the list a
 * vertical layout and sends clicks on the more view to the holder's onClick, which opens the
 * common detail activity in game-news mode with the app and sends an event. Each bind installs a
 * new GameInfoAdapter over the row's list. The adapter loads each thumbnail, title and formatted
 * publish date, tags each row with its item, and on a tap opens the item's link through the router
 * only when LinkIntents accepts it.
 */
package app.detail.cards;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import link.router.LinkIntents;
import link.router.UrlRouter;
import app.stat2.StatisticsManager;
import app.util2.DateFormats;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.appdetail.AppDetailCommonActivity;
import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.appdetail.bean.GameInformation;
import com.mobile.indiapp.bean.AppDetails;

import java.util.ArrayList;
import java.util.List;

public class GameInfoSection extends BaseDetailHolder {

    public RecyclerView recyclerView;

    public GameInfoSection(View view, AppDetails appDetails) {
        super(view, appDetails, null);
        recyclerView = view.findViewById(R.id.listview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        view.findViewById(R.id.more).setOnClickListener(this);
    }

    @Override
    public void bind(RequestManager requestManager, DetailWrapData data, int position) {
        // A new adapter is set on every bind, so the list shows the data of the latest bind. The
        // row data must be a List of GameInformation.
        recyclerView.setAdapter(new GameInfoAdapter(requestManager, (List<GameInformation>) data.data));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle = new Bundle();
        // The activity gets the app and the TYPE_GAME_NEWS type under these keys.
        bundle.putParcelable("intent_app", details);
        bundle.putInt("key_type", AppDetailCommonActivity.TYPE_GAME_NEWS);
        AppDetailCommonActivity.start(context, bundle);
        StatisticsManager.getInstance().track("10001", "150_9_2_3_0");
    }

    @Override
    public void onRelease() {

    }

    public class GameInfoAdapter extends RecyclerView.Adapter<GameInfoViewHolder> implements View.OnClickListener {

        public List<GameInformation> items = new ArrayList<>();
        public RequestManager requestManager;

        public GameInfoAdapter(RequestManager requestManager, List<GameInformation> games) {
            // Replaces the empty list from the field declaration; a null list is allowed and
            // counts as zero items.
            this.items = games;
            this.requestManager = requestManager;
        }

        @Override
        public GameInfoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = View.inflate(viewGroup.getContext(), R.layout.item_game_info, null);
            // The adapter is the click listener for every row. onBindViewHolder tags this same
            // view with its item, and onClick reads that tag back.
            view.setOnClickListener(this);
            return new GameInfoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GameInfoViewHolder holder, int position) {

            GameInformation item = items.get(position);
            requestManager.asDrawable().load(item.picture).apply(RequestOptions.placeholderOf(R.drawable.img_default)).into(holder.thumbImage);
            holder.titleText.setText(item.title);
            holder.dateText.setText(DateFormats.format(item.publishTime));

            holder.rootView.setTag(item);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onClick(View v) {
            GameInformation item = (GameInformation) v.getTag();
            // Links that fail this check are ignored and nothing opens.
            if (LinkIntents.isNineAppsLink(item.link)) {
                UrlRouter.openUrl(context, item.link);
                Uri uri = Uri.parse(item.link);
                // The event is sent only when the link carries an articleId. replace swaps the
                // "id" in the key for that value, so articleId=42 gives 150_9_1_3_42.
                if (uri.getQueryParameter("articleId") != null) {
                    StatisticsManager.getInstance().track("10001", "150_9_1_3_id".replace("id", uri.getQueryParameter("articleId")));
                }
            }
        }
    }

    public class GameInfoViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbImage;
        public TextView titleText;
        public TextView dateText;
        public View rootView;

        public GameInfoViewHolder(View view) {
            super(view);
            rootView = view;
            thumbImage = view.findViewById(R.id.image);
            titleText = view.findViewById(R.id.info_title);
            dateText = view.findViewById(R.id.date);
        }
    }
}
