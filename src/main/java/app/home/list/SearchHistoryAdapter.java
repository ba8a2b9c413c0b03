/*
 * Shows saved search keywords below a fixed header row in a RecyclerView. The history lives in app
 * preferences as one comma-separated string. loadHistory splits that string, trims it to the
 * stored count limit and writes the trimmed form back. The header's clear icon wipes both the
 * preference and the in-memory array. Rows from position 1 map to keywords[position - 1], and a
 * tap on one hands its keyword to the listener.
 */
package app.home.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.stat2.StatisticsManager;
import app.util2.DrawableFactory;
import app.util2.PrefsStore;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.NineAppsApplication;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until loadHistory finds stored history, and null again after clearing; getItemCount
     * then reports only the header.
     */
    private String[] keywords;
    private OnKeywordClickListener listener;

    public SearchHistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void loadHistory() {
        String history = PrefsStore.getStringOrNull(context, "key_search_history");
        // Empty or missing history leaves keywords and the list unchanged.
        if (TextUtils.isEmpty(history)) {
            return;
        }

        // Limit defaults to 3 when no count has been stored.
        int limit = PrefsStore.getInt(NineAppsApplication.getAppContext(), "key_search_history_count", 3);
        keywords = history.split(",");
        if (keywords.length > limit) {
            // Keep only the newest entries up to the configured limit.
            StringBuilder builder = new StringBuilder();
            // Keeps the first limit entries: with limit 3 and a,b,c,d,e stored, it writes a,b,c,
            // back. The trailing comma adds no element, because split drops trailing empty
            // strings.
            for (int i = 0; i < limit; i++) {
                builder.append(keywords[i]);
                builder.append(",");
            }
            PrefsStore.putStringInAppPrefs(context, "key_search_history", builder.toString());
            keywords = builder.toString().split(",");
        }

        // Notifies whether or not the list was trimmed.
        notifyDataSetChanged();
    }


    public void setListener(OnKeywordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder viewHolder, final int position) {
        // Position 0 is the header row with the clear button.
        if (position == 0) {
            viewHolder.title.setText("Search History");
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.color_323546));
            viewHolder.clearIcon.setImageDrawable(DrawableFactory.loadWrappedDrawable(context,
                    R.drawable.ic_delete_wrapped,
                    new int[] {2}, new int[] {0xff969696}));
            viewHolder.clearIcon.setVisibility(View.VISIBLE);
            viewHolder.clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the stored history, empties the array and rebinds, leaving only the
                    // header.
                    PrefsStore.putStringInAppPrefs(context, "key_search_history", null);
                    keywords = null;
                    notifyDataSetChanged();
                    StatisticsManager.getInstance().logEvent("10001", "8_11_0_0_3");
                }

            });
        } else {
            viewHolder.title.setText(keywords[position - 1]);
            // Restores the colors captured in the holder, since a recycled header holder carries
            // the header's color.
            viewHolder.title.setTextColor(viewHolder.defaultTitleColors);
            viewHolder.clearIcon.setVisibility(View.GONE);
            // The last keyword row sits at position keywords.length; for example, with 3 keywords
            // it is row 3.
            if (position == keywords.length) {
                viewHolder.divider.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check covers a tap that arrives after the history has been cleared.
                    if (listener != null && keywords != null) {
                        listener.onKeywordClick(keywords[position - 1]);
                    }
                }

            });
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View item = inflater.inflate(R.layout.item_search_history, null);
        return new HistoryViewHolder(item);
    }

    @Override
    public int getItemCount() {
        // Always at least 1, for the header row.
        return keywords != null ? keywords.length + 1: 1;
    }

    public static final class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        View divider;
        ImageView clearIcon;
        /**
         * Title colors read from the inflated layout, used to undo the header's color on keyword
         * rows.
         */
        android.content.res.ColorStateList defaultTitleColors;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            defaultTitleColors = title.getTextColors();
            divider = itemView.findViewById(R.id.divider);
            clearIcon = itemView.findViewById(R.id.iv_clear);
        }
    }

    public interface OnKeywordClickListener {
        public void onKeywordClick(String keyword);
    }
}
