/*
 * Shows AppUpdateBean rows with AppUpdateHolder views, built on RecyclerDataAdapter, whose items
 * and params fields it reads. onRemoveEvent drops the first row whose package name matches the
 * event value. It notifies at that index plus offset.
 */
package app.update.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import app.list.RecyclerDataAdapter;
import app.update.holder.AppUpdateHolder;
import app.update.tasks.TypedPair;

import com.mobile.indiapp.bean.AppUpdateBean;

import java.util.List;
import com.gamefun.apk2v.R;

public class UpdateRemovableAdapter extends RecyclerDataAdapter<List<String>, AppUpdateBean> {
    public LayoutInflater inflater;
    public int offset;

    public UpdateRemovableAdapter(Context context, RequestManager requestManager, int offset) {
        super(context, requestManager);

        this.inflater = LayoutInflater.from(context); 
        this.offset = offset;
    }

    public void onRemoveEvent(TypedPair event) {
        // Only index 2 is handled; other event indices are ignored.
        switch(event.index) {
            case 2:
                String packageName = (String) event.value;
                for(int i = 0, len = items.size(); i < len; i++) {
                    AppUpdateBean bean = items.get(i);

                    if(packageName != null && packageName.equals(bean.getPackageName())) {
                        items.remove(i);
                        notifyItemRemoved(toAdapterPosition(i));
                        // Stopping at the first match keeps the loop from reading past the list,
                        // whose size shrank while len did not.
                        break;
                    }
                }

                break;
        }
    }

    public final int toAdapterPosition(int pos) {
        return pos + offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppUpdateHolder(inflater.inflate(R.layout.item_app_update, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AppUpdateHolder) holder).bind(items.get(position), position);
    }

    /**
     * Returns params, the String list supplied as the adapter's first type argument, not the bean
     * rows.
     */
    public List<String> getItems() {
        return params;
    }
}
