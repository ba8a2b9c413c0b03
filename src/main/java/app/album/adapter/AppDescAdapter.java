/*
 * Lists the apps chosen for an album being created, each with an editable description and a delete
 * button. The icon and name come from the installed package, or, when simplePackageInfo is set,
 * from its icon and title. Typed text is written back into the AppInfo through DescEditText's
 * listener. Deleting removes the entry from the list and asks CreateAlbumFragment to refresh its
 * submit button.
 */
package app.album.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import album.detail.CreateAlbumFragment;
import app.image.transform.AppIconModels;
import app.ui.widget.adapter.ItemViewHolder;
import app.ui.widget.adapter.SingleTypeAdapter;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.album.DescEditText;
import com.mobile.indiapp.biz.album.bean.AppInfo;

import java.util.List;

public class AppDescAdapter extends SingleTypeAdapter<AppInfo> {

    /**
     * Null until setData is called. The delete handler removes entries from this list.
     */
    public List<AppInfo> apps;
    public Context context;
    public RequestManager requestManager;
    public CreateAlbumFragment pickerView;
    public PackageManager packageManager;

    public AppDescAdapter(CreateAlbumFragment pickerView, RequestManager requestManager) {
        super(pickerView.getContext(), R.layout.layout_desc_app_item, null);
        this.pickerView = pickerView;
        context = pickerView.getContext();
        this.requestManager = requestManager;
        packageManager = context.getPackageManager();
    }

    @Override
    public void setData(List<AppInfo> data) {
        super.setData(data);
        this.apps = data;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(ItemViewHolder holder, final AppInfo info, final int position) {
        ImageView iconView = holder.getView(R.id.app_icon_view);
        // A null simplePackageInfo means the app is read from the installed package; otherwise the
        // stored icon and title are shown without asking PackageManager.
        if (info.simplePackageInfo == null) {
            requestManager.asBitmap().load(new AppIconModels.AppIconModel(info.packageInfo.packageName))
                    .apply(RequestOptions.placeholderOf(R.drawable.default_app_icon))
                    .into(iconView);
            holder.setText(R.id.app_name_view, info.packageInfo.applicationInfo.loadLabel(packageManager));
        } else {
            requestManager.asBitmap().load(info.simplePackageInfo.icon)
                    .apply(RequestOptions.placeholderOf(R.drawable.default_app_icon))
                    .into(iconView);
            holder.setText(R.id.app_name_view, info.simplePackageInfo.title);
        }

        final DescEditText text = holder.getView(R.id.text_view);
        // The stored description is put in before the change listener is attached, so filling the
        // field with it does not go through this row's new listener.
        text.setTextProgrammatically(info.getAppDesc());
        text.setDescChangedListener(info, new DescEditText.DescChangedListener() {
            @Override
            public void onDescChanged(AppInfo changedInfo, String desc) {
                // The listener is given both the item and the edited one, and writes only when
                // they are equal, so text from another bound item is not saved here.
                if (changedInfo.equals(info)) {
                    info.appDesc = desc;

                    if (info.simplePackageInfo != null) {
                        info.appDesc = desc;
                    }
                }
            }
        });

        holder.setOnClickListener(R.id.delete_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time. notifyDataSetChanged rebinds every
                // row, so each delete button gets a fresh position after a removal.
                apps.remove(position);
                notifyDataSetChanged();
                // The fragment refreshes its submit button after each removal, since the number of
                // chosen apps has changed.
                pickerView.updateSubmitButton();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row focuses the description field and forces the soft
                // keyboard open.
                text.requestFocusFromTouch();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(text, InputMethodManager.SHOW_FORCED);
            }
        });
    }


}
