/*
 * Row that shows a section title; setTitle writes the given text into its TextView.
 */
package app.update.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gamefun.apk2v.R;

public class TitleHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public TitleHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.tv_title);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }
}
