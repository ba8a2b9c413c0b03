/*
 * Lists tool entries in a RecyclerView with an icon, a name and an optional badge, and reports
 * taps by position to a ToolClickListener. The badge appears only on the entry whose name matches
 * the cleaner string, and only while the stored flag is not set.
 */
package app.home.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.PrefsStore;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.ToolsItem;

import java.util.List;

public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ToolViewHolder> {

    /**
     * Held by reference from the constructor; a null list gives zero rows.
     */
    private List<ToolsItem> items;
    private LayoutInflater inflater;
    private Context context;
    private ToolClickListener listener;

    public ToolsAdapter(List<ToolsItem> items,Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setListener(ToolClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ToolViewHolder viewHolder, final int position) {
        ToolsItem item = items.get(position);
        viewHolder.icon.setImageResource(item.itemIconResId);
        viewHolder.title.setText(item.itemName);
        // The cleaner entry shows a "new" badge until it has been seen.
        if(item.itemName.equals(context.getString(R.string.cleaner))){
            // An unset flag reads as false, so the badge shows.
            if (!PrefsStore.getBooleanOrFalse(context, "tools_item_new_tag")) {
                viewHolder.badge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.badge.setVisibility(View.GONE);
            }
        }else{
            // Other entries hide the badge explicitly, which also resets a recycled holder that
            // showed it.
            viewHolder.badge.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position captured when the row was bound.
                    listener.onToolClick(position);
                }
            }
        });
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the XML root's layout params are not applied at
        // inflation.
        View view = inflater.inflate(R.layout.item_tools, null, false);
        ToolViewHolder holder = new ToolViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class ToolViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private ImageView badge;
        public ToolViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_tool_icon);
            title = itemView.findViewById(R.id.tv_tool_name);
            badge = itemView.findViewById(R.id.iv_badge);
        }
    }

    public interface ToolClickListener {
        public void onToolClick(int position);
    }
}
