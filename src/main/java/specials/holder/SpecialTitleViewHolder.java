/*
 * Holds a section title: bindTitle hides the title's parent when the title is null or empty and
 * shows it again otherwise.
 */
package specials.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gamefun.apk2v.R;

public class SpecialTitleViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public SpecialTitleViewHolder(Context context, View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.item_title);
    }

    public void bindTitle(String title){
        // Visibility is set in both branches because the holder may be rebound after an empty
        // title.
        if(TextUtils.isEmpty(title)){
            ((View)titleView.getParent()).setVisibility(View.GONE);
        } else {
            ((View)titleView.getParent()).setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

}
