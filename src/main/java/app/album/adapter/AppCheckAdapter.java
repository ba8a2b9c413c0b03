/*
 * Shows installed apps as a checkable list for picking apps. Each row gets its checked state from
 * AppInfo.checked, its icon through Glide from the package name, and its label from
 * PackageManager. Tapping the row calls the icon view's own click, so the row and the icon toggle
 * the same way; the icon view is also given the row's tick image, name view, item and fragment.
 */
package app.album.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import album.detail.AppSelectFragment;
import app.image.transform.AppIconModels;
import app.ui.widget.adapter.ItemViewHolder;
import app.ui.widget.adapter.SingleTypeAdapter;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.album.CheckedImageView;
import com.mobile.indiapp.biz.album.bean.AppInfo;

import java.util.List;

public class AppCheckAdapter extends SingleTypeAdapter<AppInfo> {

    public Context context;
    public AppSelectFragment pickerView;
    public RequestManager requestManager;
    public PackageManager packageManager;

    public AppCheckAdapter(AppSelectFragment pickerView, RequestManager requestManager, List<AppInfo> list) {
        super(pickerView.getContext(), R.layout.layout_checked_app_item, list);
        this.pickerView = pickerView;
        context = pickerView.getContext();
        this.requestManager = requestManager;
        packageManager = context.getPackageManager();
    }

    @Override
    public void bindItem(ItemViewHolder holder, AppInfo item, int position) {
        final CheckedImageView checkView = holder.getView(R.id.app_icon_view);
        // The checked state is set on every bind because recycled rows still show the previous
        // item's state.
        checkView.setChecked(item.checked);
        requestManager.asBitmap().load(new AppIconModels.AppIconModel(item.packageInfo.packageName))
                .apply(RequestOptions.placeholderOf(R.drawable.default_app_icon))
                .into(checkView);

        // The label is read from PackageManager on each bind; it is not cached.
        holder.setText(R.id.app_name_view, item.packageInfo.applicationInfo.loadLabel(packageManager).toString());
        checkView.bindViews((ImageView)holder.getView(R.id.album_checked_view), (TextView)holder.getView(R.id.app_name_view));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps reuse the CheckedImageView's own click handling, so every toggle goes
                // through one path.
                checkView.performClick();
            }
        });
        checkView.bindItem(item, pickerView);
    }
}
