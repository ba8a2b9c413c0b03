/*
 * A plain title row: bind writes the given string into the title TextView, and the context and
 * request manager passed to the constructor are not kept.
 */
package app.album.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.extensions.R;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

public class AlbumTitleViewHolder extends RecyclerView.ViewHolder
        implements Bindable<String> {

    public TextView titleView;

    public AlbumTitleViewHolder(View view, Context context, RequestManager requestManager) {
        super(view);
        initViews();
    }

    public final void initViews() {
        titleView = itemView.findViewById(R.id.title);
    }

    @Override
    public void bind(String data) {
        // A null string shows as empty text.
        titleView.setText(data);
    }
}
