/*
 * Lists game news items with a picture, title, optional description and publish date, and routes a
 * tap to the item's link. Binding stores the GameInformation on the row view's tag, and onClick
 * reads it back. Links that LinkIntents accepts are opened through UrlRouter and reported to
 * StatisticsManager when they carry an articleId.
 */
package app.detail.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import link.router.LinkIntents;
import link.router.UrlRouter;
import app.stat2.StatisticsManager;
import app.util2.DateFormats;

import com.mobile.indiapp.R;
import com.mobile.indiapp.appdetail.bean.GameInformation;

import java.util.List;

public class GameInfoAdapter extends RecyclerView.Adapter<GameInfoAdapter.GameInfoViewHolder> implements View.OnClickListener {

    public LayoutInflater inflater;
    public List<GameInformation> games;
    public RequestManager requestManager;
    /**
     * Context used to open links in onClick.
     */
    public Context context;


    public GameInfoAdapter(Context context, RequestManager RequestManager) {
        inflater = LayoutInflater.from(context);
        this.requestManager = RequestManager;
        this.context = context;
    }

    /**
     * A null list shows zero rows; the whole list is redrawn.
     */
    public void setGames(List<GameInformation> games) {
        this.games = games;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        GameInformation info = (GameInformation) v.getTag();
        // Links the check rejects are neither opened nor reported.
        if (LinkIntents.isNineAppsLink(info.link)) {
            UrlRouter.openUrl(context, info.link);
            // The link is parsed again only to read its articleId query parameter.
            Uri uri = Uri.parse(info.link);
            String articleId = uri.getQueryParameter("articleId");
            // Without an articleId nothing is reported; with articleId=77 the event value becomes
            // 150_9_2_3_77.
            if (articleId != null) {
                StatisticsManager.getInstance()
                        .report("10001",
                                "150_9_2_3_id".replace("id", uri.getQueryParameter("articleId")));
            }
        }
    }

    @Override
    public void onBindViewHolder(GameInfoViewHolder holder, int position) {
        GameInformation gameInfo = games.get(position);
        requestManager
                .asBitmap()
                .load(gameInfo.picture)
                .apply(RequestOptions.placeholderOf(R.drawable.zhanwei))
                .into(holder.thumb);
        holder.titleText.setText(gameInfo.title);
        holder.dateText.setText(DateFormats.formatDate(gameInfo.publishTime));

        // Refreshed on every bind so a recycled row's tag always names the item it shows now.
        holder.rootView.setTag(gameInfo);
        // Both branches set visibility because a recycled holder may still have the description
        // hidden from an earlier item that had no text.
        if (TextUtils.isEmpty(gameInfo.desc)) {
            holder.descText.setVisibility(View.GONE);
        } else {
            holder.descText.setText(gameInfo.desc);
            holder.descText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public GameInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.game_information_item, parent, false);
        // One shared listener per row view, attached at creation.
        view.setOnClickListener(this);
        return new GameInfoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return games == null ? 0 : games.size();
    }

    public class GameInfoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView titleText;
        public TextView descText;
        public TextView dateText;
        public View rootView;

        public GameInfoViewHolder(View view) {
            super(view);
            rootView = view;
            // The picture goes to the view with id image, the description to item_more and the
            // date to item_newversion.
            thumb = view.findViewById(R.id.image);
            titleText = view.findViewById(R.id.item_title);
            descText = view.findViewById(R.id.item_more);
            dateText = view.findViewById(R.id.item_newversion);
        }
    }

}
