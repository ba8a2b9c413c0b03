/*
 * Shows one share target per position as an icon with a label, both taken from parallel lists of
 * resource ids, and reports taps back as the tapped position. The caller keeps the two lists
 * aligned and supplies the listener that decides what a tap does.
 */
package app.share.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gamefun.apk2v.R;

import java.util.List;

public class ShareIconAdapter extends RecyclerView.Adapter<ShareIconAdapter.IconViewHolder> {

    public LayoutInflater inflater;
    public List<Integer> iconIds;
    public List<Integer> textIds;
    public OnIconClickListener listener;

    public ShareIconAdapter(Context context, List<Integer> textIds, List<Integer> iconIds, OnIconClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.textIds = textIds;
        this.iconIds = iconIds;
        this.listener = listener;
    }


    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconViewHolder(inflater.inflate(R.layout.item_icon_share, parent, false));
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, final int position) {
        holder.icon.setImageResource(iconIds.get(position));
        // Label text is read from textIds at the same index, so that list must be at least as long
        // as iconIds.
        holder.label.setText(textIds.get(position));
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so one must be supplied to the
                // constructor.
                listener.onIconClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The item count follows iconIds alone; a null list shows nothing.
        return iconIds != null ? iconIds.size() : 0;
    }

    public interface OnIconClickListener {
        void onIconClick(int position);
    }

    public static final class IconViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView label;
        public View container;

        /**
         * The views are looked up once here and reused on every rebind.
         */
        public IconViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.riv_img);
            label = v.findViewById(R.id.tv_text);
            container = v.findViewById(R.id.ll_content);
        }
    }

}
